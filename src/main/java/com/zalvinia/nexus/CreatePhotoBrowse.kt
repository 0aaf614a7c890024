/*
 * Renders the Create screen's photo-picking surface: a dashed placeholder tile followed by
 * horizontal preview rows of device photos and remote assets or, when gallery access is NONE, the
 * placeholder above a centered permission prompt. CreatePhotoBrowse holds the only state: a
 * LaunchedEffect keyed on access and totalCount queries the gallery, drops videos, and stores
 * capped preview lists plus their full counts for the PhotoRow headers. PhotoRow lays out any item
 * type through a content lambda, so LocalThumb (device Uri thumbnails) and RemoteThumb (asset URLs
 * over a checkerboard) share one header and strip geometry. Picks leave through onLocalPick,
 * tagged with a BrowseSection, or through onRemotePick with the whole UserAsset.
 * CreateManageBanner is a standalone public banner that the browser itself does not call.
 */
package com.zalvinia.nexus

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Caps only how many tiles a row holds; the header counts keep the full totals, so a row can show
 * 30 tiles under a header that reports a larger number.
 */
private const val ROW_PREVIEW_LIMIT = 30

/**
 * Photo browser shown on the Create screen before an image is picked.
 *
 * - placeholder tile (dashed brand border, image icon, "Start with your photos")
 * - photo rows in order: Selfies, Recents, Used Often, each
 *   "<Title>   N photo items ›" over 120dp thumb tiles; Used Often shows
 *   gray skeleton slots while [showUsedOften] is set and the list is still empty
 * - a "Limited photos access" header when access is [GalleryAccess.PARTIAL]
 * - without access, the placeholder plus a prompt to grant it
 *
 * Rows whose data is empty are skipped.
 */
@Composable
fun CreatePhotoBrowse(
  usedOften: List<UserAsset>,
  showUsedOften: Boolean = false,
  access: GalleryAccess,
  onRequestAccess: () -> Unit,
  onPlaceholderClick: () -> Unit,
  onLocalPick: (Uri, BrowseSection) -> Unit,
  onRemotePick: (UserAsset) -> Unit,
  /** "More ›" for the Used Often row. */
  onUsedOftenMore: () -> Unit = onPlaceholderClick,
  /** "More ›" for the Selfies row. */
  onSelfiesMore: () -> Unit = onPlaceholderClick,
  /** "More ›" for the Recents row. */
  onRecentsMore: () -> Unit = onPlaceholderClick,
  onLimitedManage: () -> Unit = onPlaceholderClick,
  totalCount: Int = 0,
  topPadding: Dp = 0.dp,
  bottomPadding: Dp = 0.dp,
  scrollState: ScrollState = rememberScrollState(),
  modifier: Modifier = Modifier,
) {
  val context = LocalContext.current

  // Only NONE counts as no permission, so both PARTIAL and full access load rows; isLimited then
  // changes only the Selfies and Recents headers and where their header tap goes.
  val hasPermission = access != GalleryAccess.NONE
  val isLimited = access == GalleryAccess.PARTIAL

  // Preview rows, capped to ROW_PREVIEW_LIMIT items each.
  var selfies by remember { mutableStateOf<List<GalleryMedia>>(emptyList()) }
  // Remembered without keys, so the lists survive recomposition and change only when the
  // LaunchedEffect below reassigns them.
  var recents by remember { mutableStateOf<List<GalleryMedia>>(emptyList()) }
  // Full photo counts shown in the row headers.
  var selfiesCount by remember { mutableIntStateOf(0) }
  var recentsCount by remember { mutableIntStateOf(0) }

  // Reruns whenever access or totalCount changes, so a caller bumping totalCount forces a fresh
  // gallery scan. Example: 50 photos and 5 videos, 12 of the photos in a bucket named "selfies" in
  // any letter case, give recentsCount 50, recents holding 30, selfiesCount 12 and selfies holding
  // 12.
  LaunchedEffect(access, totalCount) {
    // Clearing on lost access keeps stale thumbnails and counts from reappearing if access is
    // later granted again before the new scan finishes.
    if (!hasPermission) {
      selfies = emptyList()
      recents = emptyList()
      selfiesCount = 0
      recentsCount = 0
      return@LaunchedEffect
    }
    val media = queryGalleryMedia(context)
    // Videos are removed before counting, so both header counts and both rows cover photos only.
    val photos = media.filterNot { it.isVideo }
    recentsCount = photos.size
    recents = photos.take(ROW_PREVIEW_LIMIT)
    // Selfies is a subset of the same photo list, so a selfie also appears in Recents if it falls
    // within the first 30.
    val bucketPhotos = photos.filter { it.bucketName.equals("Selfies", ignoreCase = true) }
    selfiesCount = bucketPhotos.size
    selfies = bucketPhotos.take(ROW_PREVIEW_LIMIT)
  }

  // The early return below means the scrollable layout and its rows are never composed without
  // access.
  if (access == GalleryAccess.NONE) {
    // Placeholder anchored top; "Turn it on" prompt vertically centered (full-height frame).
    Column(
      modifier = modifier
        .padding(top = topPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
      ) { PlaceholderCard(onClick = onPlaceholderClick) }
      // Because this child has weight, the column takes the full bounded height it is given and
      // the prompt centers in the space left under the placeholder.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .weight(1f),
        contentAlignment = Alignment.Center,
      ) { NoAccessPrompt(onAllow = onRequestAccess) }
    }
    return
  }

  // verticalScroll comes before padding, so the padding sits inside the scrolled content; with
  // bottomPadding 80dp the content ends with 104dp of trailing space.
  Column(
    modifier = modifier
      .verticalScroll(scrollState)
      .padding(top = topPadding, bottom = 24.dp + bottomPadding),
    verticalArrangement = Arrangement.spacedBy(32.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Box(
      modifier = Modifier.fillMaxWidth(),
      contentAlignment = Alignment.Center,
    ) { PlaceholderCard(onClick = onPlaceholderClick) }

    // Under PARTIAL access the header shows the limited notice instead of the count, and tapping
    // it opens onLimitedManage rather than the row's own "More" action.
    if (selfies.isNotEmpty()) PhotoRow(
      title = AppStrings.Game.selfies.get(context),
      count = selfiesCount,
      showingLimitedHeader = isLimited,
      onMore = if (isLimited) onLimitedManage else onSelfiesMore,
      photos = selfies,
      key = { it.uri.toString() },
    ) { media, modifier ->
      LocalThumb(media, modifier, onClick = { onLocalPick(media.uri, BrowseSection.Selfies) })
    }

    if (recents.isNotEmpty()) PhotoRow(
      title = AppStrings.PhotoPicker.recents.get(context),
      count = recentsCount,
      showingLimitedHeader = isLimited,
      onMore = if (isLimited) onLimitedManage else onRecentsMore,
      photos = recents,
      key = { it.uri.toString() },
    ) { media, modifier ->
      LocalThumb(media, modifier, onClick = { onLocalPick(media.uri, BrowseSection.Recents) })
    }

    // The skeleton and the real Used Often row exclude each other: the skeleton only while the
    // list is empty and showUsedOften is set, the row once any asset arrives.
    if (usedOften.isEmpty() && showUsedOften && hasPermission) {
      UsedOftenSkeleton(title = AppStrings.Game.usedOften.get(context))
    }

    if (usedOften.isNotEmpty() && hasPermission) {
      // The header count is the list size itself, unlike the device rows, which use a separately
      // computed total.
      PhotoRow(
        title = AppStrings.Game.usedOften.get(context),
        count = usedOften.size,
        showingLimitedHeader = false,
        onMore = onUsedOftenMore,
        photos = usedOften,
        key = { it.assetId },
      ) { asset, modifier ->
        RemoteThumb(asset.assetUrl, modifier, onClick = { onRemotePick(asset) })
      }
    }
  }
}

/** Dashed brand-bordered placeholder tile — the first staging slot for picking an image. */
@Composable
private fun PlaceholderCard(onClick: () -> Unit) {
  // The 171 by 256dp size is fixed, so the tile does not grow with the screen; it is centered by
  // the Box around it.
  val context = LocalContext.current
  val brand = AppColors.brandDeep
  val shape = RoundedCornerShape(24.dp)
  Column(
    modifier = Modifier
      .width(171.dp)
      .height(256.dp)
      .clip(shape)
      .background(AppColors.white)
      .drawBehind {
        // Inset by the stroke's half-width so the border draws fully inside the tile bounds.
        val half = 2.dp.toPx()
        // The corner radius matches the 24dp clip shape, so the dashed border follows the clipped
        // corners.
        val radius = 24.dp.toPx()
        // Worked example: on a 171dp tile the rect starts 2dp in and is 167dp wide, and the 4dp
        // stroke centered on that path covers 0 to 4dp from the edge, drawn as 10dp dashes with
        // 8dp gaps.
        drawRoundRect(
          color = brand,
          topLeft = Offset(half, half),
          size = Size(size.width - half * 2, size.height - half * 2),
          cornerRadius = CornerRadius(radius, radius),
          style = Stroke(
            width = 4.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(10.dp.toPx(), 8.dp.toPx()), 0f),
          ),
        )
      }
      .clickable(onClick = onClick)
      .padding(12.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    CatnipIcon(TabIconType.ImagePlus, Modifier.size(32.dp), tint = brand)
    Spacer(Modifier.height(4.dp))
    Text(
      AppStrings.Game.startWithYourPhotos.get(context),
      color = brand,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center,
    )
  }
}

/**
 * Permission prompt with fixed English text; the pill button only calls onAllow and leaves the
 * permission request to the caller.
 */
@Composable
private fun NoAccessPrompt(onAllow: () -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 34.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text(
        "Allow Catnip to access your photos",
        color = AppColors.textPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 26.sp,
      )
      Text(
        "This allows Catnip to share photos from your library and save photos to your camera roll.",
        color = AppColors.textSecondary,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        lineHeight = 18.sp,
      )
    }
    // A 999dp corner radius is larger than any half-height here, so the button renders as a fully
    // rounded pill.
    Box(
      modifier = Modifier
        .clip(RoundedCornerShape(999.dp))
        .background(AppColors.brandPrimary)
        .clickable(onClick = onAllow)
        .padding(horizontal = 20.dp, vertical = 8.dp),
      contentAlignment = Alignment.TopStart,
    ) {
      Text(
        "Turn it on",
        color = AppColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 20.sp,
      )
    }
  }
}

/**
 * Banner row: message text takes all width left over after the action pill, and tapping only the
 * pill calls onManage.
 */
@Composable
fun CreateManageBanner(
  onManage: () -> Unit,
  modifier: Modifier = Modifier,
  message: String = "You've given Catnip access to a number of photos.",
  actionLabel: String = "Manage",
) {
  val shape = RoundedCornerShape(16.dp)
  // shadow comes before clip and passes clip = false, so the 25dp shadow draws outside the rounded
  // bounds; moving clip earlier would cut the shadow off.
  Row(
    modifier = modifier
      .fillMaxWidth()
      .shadow(
        elevation = 25.dp,
        shape = shape,
        clip = false,
      )
      .clip(shape)
      .background(AppColors.white)
      .border(0.5.dp, Color.Black.copy(alpha = 0.1f), shape)
      .padding(12.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    Text(
      message,
      color = AppColors.textPrimary,
      fontSize = 14.sp,
      lineHeight = 18.sp,
      modifier = Modifier.weight(1f),
    )
    Box(
      modifier = Modifier
        .clip(RoundedCornerShape(999.dp))
        .background(AppColors.brandPrimary)
        .clickable(onClick = onManage)
        .padding(horizontal = 12.dp, vertical = 8.dp),
      contentAlignment = Alignment.TopStart,
    ) {
      Text(
        actionLabel,
        color = AppColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 20.sp,
      )
    }
  }
}

/**
 * Header plus one 120dp strip of items; the key lambda is used only by the LazyRow path, and the
 * caller supplies each tile through content with a sizing Modifier.
 */
@Composable
private fun <T> PhotoRow(
  title: String,
  count: Int,
  onMore: () -> Unit,
  photos: List<T>,
  key: ((T) -> Any)?,
  showingLimitedHeader: Boolean = false,
  content: @Composable (T, Modifier) -> Unit,
) {
  val context = LocalContext.current
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // The whole header row is the tap target for onMore, including the title area.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onMore)
        .padding(horizontal = 16.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        title,
        color = AppColors.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.weight(1f),
      )
      if (showingLimitedHeader) {
        Text(
          "Limited photos access",
          color = AppColors.textSecondary,
          fontSize = 14.sp,
          lineHeight = 18.sp,
        )
        Spacer(Modifier.width(4.dp))
        CatnipIcon(
          TabIconType.CircleAlert,
          Modifier.size(14.dp),
          tint = AppColors.textSecondary,
        )
      } else {
        Text(
          AppStrings.Game.photoItemsCount.get(context, count),
          color = AppColors.textSecondary,
          fontSize = 14.sp,
        )
        Spacer(Modifier.width(2.dp))
        CatnipIcon(
          TabIconType.ChevronRight,
          Modifier.size(14.dp),
          tint = AppColors.textSecondary,
        )
      }
    }
    // Short lists fill the width evenly instead of scrolling; on a 360dp screen, 3 tiles get (360
    // − 32 − 8) / 3 ≈ 106.7dp each, and 4 tiles get 79dp. An empty list would fall to the LazyRow,
    // but every caller checks for items first.
    if (photos.size in 1..4) {
      // ≤4 tiles: split the preview across the full row width with equal space between tiles.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .height(120.dp)
          .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
      ) {
        photos.forEach { photo -> content(photo, Modifier.weight(1f)) }
      }
    } else {
      LazyRow(
        modifier = Modifier
          .fillMaxWidth()
          .height(120.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
      ) {
        // Keys by Uri string or asset id let the LazyRow keep each tile's state when the list
        // reorders.
        items(photos, key = key) { photo ->
          content(photo, Modifier.width(120.dp))
        }
      }
    }
  }
}

@Composable
private fun UsedOftenSkeleton(title: String) {
  // Uses the same 120dp height, 16dp side padding and 4dp spacing as the short-list PhotoRow path,
  // but the title has no count, chevron or tap action.
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text(
      title,
      color = AppColors.textPrimary,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
    )
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .height(120.dp)
        .padding(horizontal = 16.dp),
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // Four equally weighted gray slots, the same layout a real row of four photos would get.
      repeat(4) {
        Box(
          modifier = Modifier
            .weight(1f)
            .height(120.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(AppColors.strokeWeak),
        )
      }
    }
  }
}

/**
 * Thumbnail cell — the gallery thumbnail via [rememberGalleryThumbnail], drawn over the soft
 * surface slot.
 */
@Composable
private fun LocalThumb(media: GalleryMedia, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // Until the thumbnail loads, bitmap is null and the tile shows only the strokeWeak background.
  val bitmap = rememberGalleryThumbnail(media.uri)
  // The caller's modifier comes first, then a fixed 120dp height, so the caller decides width
  // (weight or 120dp) and this decides height.
  Box(
    modifier = modifier
      .height(120.dp)
      .clip(RoundedCornerShape(16.dp))
      .background(AppColors.strokeWeak)
      .clickable(onClick = onClick),
    contentAlignment = Alignment.TopStart,
  ) {
    // Crop fills the tile and trims the overflow instead of letterboxing the image.
    bitmap?.let {
      Image(
        bitmap = it.asImageBitmap(),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize(),
      )
    }
  }
}

@Composable
private fun RemoteThumb(url: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
  // Checkerboard surface so transparent asset thumbs show their alpha instead of the
  // soft-gray base tile. The corner clip also clips the checkerboard.
  Box(
    modifier = modifier
      .height(120.dp)
      .clip(RoundedCornerShape(16.dp))
      .background(AppColors.strokeWeak)
      .drawBehind { drawCheckerboard(8.dp.toPx()) }
      .clickable(onClick = onClick),
    contentAlignment = Alignment.TopStart,
  ) {
    // The image is cropped to fill the tile like local thumbs, so both row types have the same
    // tile shape.
    RemoteRasterImage(
      url = url,
      contentDescription = null,
      modifier = Modifier.fillMaxSize(),
      contentScale = ContentScale.Crop,
    )
  }
}
