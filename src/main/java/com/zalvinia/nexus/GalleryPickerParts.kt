/*
 * Composables for the gallery picker overlay. The header, album menu and empty hint read and write
 * one shared GalleryPickerState directly: tapping the title flips albumsExpanded, and choosing an
 * album sets selectedAlbumId and closes the menu. Device cells and asset cells draw the same
 * numbered badge, but neither decides selection, because toggles and numbers come from the caller.
 * The asset grid owns a view model and reloads when the requested types change, while device
 * thumbnails load per cell.
 */
package com.zalvinia.nexus

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.ui.theme.AppColors

// Pieces of the gallery picker overlay (CatnipImagePickerOverlayContent).

/** Two segments, device gallery and my assets; the selected one is filled. */
@Composable
fun AssetsSegmentedControl(
    assetsSelected: Boolean,
    onDeviceSelected: () -> Unit,
    onAssetsSelected: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999 dp corner radius on the track and on each segment gives pill shapes at any height, and
    // the 2 dp padding leaves the track visible around the filled segment.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(AppColors.backgroundSubtle)
            .padding(2.dp),
    ) {
        // Exactly one segment is selected at any time, since both flags come from assetsSelected.
        GallerySegment("Photos", !assetsSelected, onDeviceSelected)
        GallerySegment("Assets", assetsSelected, onAssetsSelected)
    }
}

@Composable
private fun GallerySegment(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill stays inside the pill, and clickable comes before
    // padding so the whole padded area takes taps.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) AppColors.white else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The selected label is primary text on white; the unselected one is secondary text over
        // the transparent track.
        Text(
            text = label,
            color = if (selected) AppColors.textPrimary else AppColors.textSecondary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Top bar of the picker: cancel on the left, the album title (a tap opens or closes the album
 * menu) or [headerExtra] in the middle, and [actionSlot] on the right.
 */
@Composable
fun GalleryPickerHeader(
    state: GalleryPickerState,
    onCancel: () -> Unit,
    headerExtra: (@Composable () -> Unit)?,
    actionSlot: @Composable () -> Unit,
) {
    // The three children of one Box are aligned start, center and end, so the title stays centered
    // whatever the widths of the cancel button and the action slot.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 12.dp),
    ) {
        TextButton(onClick = onCancel, modifier = Modifier.align(Alignment.CenterStart)) {
            Text(text = "Cancel", color = AppColors.textPrimary)
        }
        Box(modifier = Modifier.align(Alignment.Center)) {
            // A supplied headerExtra replaces the album title entirely, so the album menu cannot
            // be opened from the header while it is shown.
            if (headerExtra != null) {
                headerExtra()
            } else {
                // Toggling albumsExpanded here is what shows or hides GalleryPickerAlbumMenu.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .clickable { state.albumsExpanded = !state.albumsExpanded }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = state.albumTitle,
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
        Box(modifier = Modifier.align(Alignment.CenterEnd)) {
            actionSlot()
        }
    }
}

/** The All / Videos / Photos / GIF filter row. */
@Composable
fun GalleryTabRow(
    selected: GalleryTab,
    onSelect: (GalleryTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // There is one chip for each GalleryTab entry, in declaration order, and only the chip of
        // the selected tab is drawn as active.
        GalleryTab.entries.forEach { tab ->
            CreateActionChip(tab.label, tab == selected) { onSelect(tab) }
        }
    }
}

/**
 * My assets of [pickTypes] in a three-column grid; a tap toggles an asset, and a picked one shows
 * its number from [positionForAsset]. The caller applies [maxSelection] and counts
 * [selectedAssets] itself.
 */
@Composable
fun AssetsPickerGrid(
    modifier: Modifier,
    pickTypes: List<UserAssetType>,
    selectedAssets: List<UserAsset>,
    maxSelection: Int,
    onAssetToggle: (UserAsset) -> Unit,
    positionForAsset: (UserAsset) -> Int?,
) {
    // The view model is remembered without keys, so it lives while this grid stays in composition
    // and is built anew when the grid comes back.
    val viewModel = remember { AppRuntimeGraph.createAssetsViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on pickTypes, so a change in the requested asset types starts a fresh refresh load,
    // while an equal list passed again does not.
    LaunchedEffect(viewModel, pickTypes) {
        viewModel.loadAssets(pickTypes, isRefresh = true)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        contentPadding = PaddingValues(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Items are keyed by assetId, so each badge stays with its asset when the list reloads or
        // reorders.
        items(state.assets, key = { it.assetId }) { asset ->
            val position = positionForAsset(asset)
            Box(
                modifier = Modifier
                    .aspectRatio(1f)
                    .background(AppColors.backgroundSubtle)
                    .clickable { onAssetToggle(asset) },
            ) {
                RemoteRasterImage(asset.previewImageUrl, null, Modifier.fillMaxSize())
                SelectionBadge(position, Modifier.align(Alignment.TopEnd))
            }
        }
    }
}

/** Asks for photo access before the system prompt; the primary action asks the system. */
@Composable
fun PhotoAccessPrimingDialog(
    onDismiss: () -> Unit,
    onEnablePhotoAccess: () -> Unit,
) {
    // Confirming calls onDismiss first and then onEnablePhotoAccess, so the caller's dismissal is
    // already handled when the access request starts.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Allow access to your photos") },
        text = { Text("Catnip needs access to your photo library to add photos and videos.") },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                onEnablePhotoAccess()
            }) { Text("Turn it on") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Not now") }
        },
    )
}

/** A device image or video in the grid, with its selection number when picked. */
@Composable
fun GalleryMediaCell(
    uri: Uri,
    isVideo: Boolean,
    selectionNumber: Int?,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The thumbnail is null while loading or after a failure, which leaves only the subtle
    // background under the icons.
    val bitmap = rememberGalleryThumbnail(uri)
    Box(
        modifier = modifier
            .background(AppColors.backgroundSubtle)
            .clickable(onClick = onToggle),
    ) {
        bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Videos get a white play icon at the bottom left; the cell shows no duration.
        if (isVideo) {
            CatnipIcon(
                type = TabIconType.PlayFill,
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp).size(16.dp),
                tint = AppColors.white,
            )
        }
        // selectionNumber is null for an item that is not picked, which draws an empty translucent
        // circle.
        SelectionBadge(selectionNumber, Modifier.align(Alignment.TopEnd))
    }
}

@Composable
private fun SelectionBadge(number: Int?, modifier: Modifier) {
    // A picked item gets a filled circle with its number, an unpicked one a 20 percent black
    // circle, and both have a white 1.5 dp ring so they stand out on any thumbnail.
    Box(
        modifier = modifier
            .padding(6.dp)
            .size(22.dp)
            .clip(CircleShape)
            .background(if (number != null) AppColors.textPrimary else Color.Black.copy(alpha = 0.2f))
            .border(1.5.dp, AppColors.white, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (number != null) {
            Text(
                text = number.toString(),
                color = AppColors.white,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** Shown over an empty grid: what the current album and filter hold nothing of. */
@Composable
fun GalleryEmptyHint(state: GalleryPickerState) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // For any tab other than All, the message is built from that tab's own label.
        Text(
            text = if (state.selectedTab == GalleryTab.All) "No photos or videos" else "No ${state.selectedTab.label}",
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The album list below the header while [GalleryPickerState.albumsExpanded]; a tap opens an album. */
@Composable
fun GalleryPickerAlbumMenu(state: GalleryPickerState) {
    if (!state.albumsExpanded) return
    // The dimmed full-screen scrim closes the menu when it is tapped.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable { state.albumsExpanded = false },
    ) {
        // The list is offset by the status bar and the 56 dp header height so it opens just under
        // the header, and it is capped at 420 dp tall.
        LazyColumn(
            modifier = Modifier
                .statusBarsPaddingCompat()
                .padding(top = 56.dp)
                .fillMaxWidth()
                .heightIn(max = 420.dp)
                .background(AppColors.white),
        ) {
            items(state.visibleAlbums, key = { it.id }) { album ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Picking an album closes the menu in the same click.
                            state.selectedAlbumId = album.id
                            state.albumsExpanded = false
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The album whose id matches state.selectedAlbum is drawn semi-bold, and the
                    // right-hand number is the album's media count.
                    Text(
                        text = album.title,
                        color = AppColors.textPrimary,
                        fontWeight = if (album.id == state.selectedAlbum?.id) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    Text(text = album.media.size.toString(), color = AppColors.textSecondary)
                }
            }
        }
    }
}

/** Full-screen pager over the selected photos, opening at [initialIndex]; done closes it. */
@Composable
fun SelectedPhotosPreviewOverlay(
    items: List<Uri>,
    initialIndex: Int,
    onDone: () -> Unit,
) {
    // System back closes the preview just like the Done button.
    BackHandler(onBack = onDone)
    // The starting page is clamped into range: with 5 items, an initialIndex of 9 opens page 4,
    // and an empty list gives page 0.
    val pagerState = rememberPagerState(initialPage = initialIndex.coerceIn(0, maxOf(items.lastIndex, 0))) { items.size }
    // The black background and status-bar padding make the preview cover the picker, and the pager
    // fills all the height below the Done row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(enabled = false) {}
            .statusBarsPaddingCompat(),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDone) { Text(text = "Done", color = AppColors.white) }
        }
        // Each page loads the URI's string form through RemoteRasterImage, fitted rather than
        // cropped so the whole photo shows.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page ->
            RemoteRasterImage(items[page].toString(), null, Modifier.fillMaxSize(), ContentScale.Fit)
        }
    }
}
