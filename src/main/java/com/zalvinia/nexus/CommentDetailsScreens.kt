/*
 * Renders a full-screen, black-backed detail view for a single comment. The comment's first asset
 * is shown as a zoomable image, a looping video or a text fallback, framed by a close/remix top
 * row and a reply/like bottom bar. CommentDetailsRoute works out the display name and whether
 * remix applies, then hands the asset to CommentDetailsMedia. CommentDetailsMedia picks a renderer
 * using isCommentVideoAsset. The close, like, reply and remix callbacks are passed straight to
 * click handlers, so the only state here is local zoom, loading and fallback flags.
 * RemoteRasterImage and ImagePlaceholder are general image helpers that retry once with a fallback
 * URL.
 */
package com.zalvinia.nexus

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Children of the outer Box are stacked in declaration order, so the media is drawn first and the
 * gradient, top row and bottom bar are painted over it.
 */
@Composable
fun CommentDetailsRoute(
    comment: Comment,
    author: CommentAuthor?,
    likeDisabled: Boolean,
    onClose: () -> Unit,
    onLike: () -> Unit,
    onReply: () -> Unit,
    onRemix: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Only the first asset is shown. A null or empty asset list yields null, which sends
    // CommentDetailsMedia to its text fallback.
    val asset = comment.content.assets?.firstOrNull()
    // A missing or blank author name falls back to the comment's createdBy value. For example, an
    // author displayName of "  " shows createdBy instead.
    val displayName = author?.displayName?.takeIf { it.isNotBlank() } ?: comment.createdBy
    // Remix needs an asset whose MIME type starts with image/ and which is not animated, so videos
    // and animated images never show the pill.
    val canRemix = asset != null && asset.isRemixableCommentAsset()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The media leaves 104 dp free at the bottom, where the bottom bar is drawn over it.
        CommentDetailsMedia(
            asset = asset,
            text = comment.content.text,
            displayName = displayName,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .statusBarsPaddingCompat()
                .padding(bottom = 104.dp)
        )

        // This 76 dp scrim fades from black to transparent behind the top controls, keeping the
        // white icons readable over bright media. It has no status bar padding, so it starts at
        // the very top of the screen.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(76.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black,
                            Color.Black.copy(alpha = 0.9f),
                            Color.Transparent
                        )
                    )
                )
        )

        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .statusBarsPaddingCompat()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center
            ) {
                CatnipIcon(
                    type = TabIconType.XMark,
                    modifier = Modifier.size(24.dp),
                    selected = false,
                    tint = AppColors.white
                )
            }
            // The weighted spacer pushes the remix pill to the trailing edge and keeps the close
            // button at the start.
            Spacer(Modifier.weight(1f))
            if (canRemix) {
                Row(
                    modifier = Modifier
                        .height(32.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(AppColors.white.copy(alpha = 0.10f))
                        .border(
                            width = 0.5.dp,
                            color = AppColors.white.copy(alpha = 0.18f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable(onClick = onRemix)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    CatnipIcon(
                        type = TabIconType.Remix,
                        modifier = Modifier.size(14.dp),
                        selected = false,
                        tint = AppColors.white
                    )
                    Text(
                        text = AppStrings.Comments.remix.get(context),
                        color = AppColors.white,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // The bar is declared last and aligned to the bottom, so it covers the lower edge of the
        // media.
        CommentDetailsBottomBar(
            displayName = displayName,
            likesCount = comment.likesCount,
            liked = comment.isLiked,
            likeDisabled = likeDisabled,
            onReply = onReply,
            onLike = onLike,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

@Composable
fun CommentDetailsMedia(
    asset: UserAsset?,
    text: String?,
    displayName: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // The branches are checked in order. A missing asset shows text, any asset matching the
        // video test plays as video, and everything else is treated as an image, including
        // non-image MIME types.
        when {
            asset == null -> {
                CommentDetailsFallbackText(
                    title = displayName,
                    body = text?.takeIf { it.isNotBlank() } ?: AppStrings.Comments.commentUnavailable.get(context)
                )
            }
            asset.isCommentVideoAsset() -> {
                CommentDetailsVideoPlayer(
                    url = asset.assetUrl,
                    modifier = Modifier.fillMaxSize()
                )
            }
            else -> {
                // Zoom and pan state are keyed on the asset URL, so switching to another asset
                // starts again at scale 1 with no offset.
                var scale by remember(asset.assetUrl) { mutableStateOf(1f) }
                var offset by remember(asset.assetUrl) { mutableStateOf(Offset.Zero) }
                RemoteCommentImage(
                    url = asset.assetUrl,
                    contentDescription = text,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(asset.assetUrl) {
                            // Each pinch multiplies the scale and clamps it to 1..4. For example,
                            // scale 3 times zoom 2 gives 6, stored as 4. Since scale is updated
                            // first, the pan test uses the new scale, and reaching scale 1 snaps
                            // the offset back to zero so an unzoomed image cannot be dragged away.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale = (scale * zoom).coerceIn(1f, 4f)
                                offset = if (scale > 1f) offset + pan else Offset.Zero
                            }
                        }
                        .pointerInput(asset.assetUrl) {
                            // Double tap toggles between 1 and 2.5. Zooming in keeps the current
                            // offset, which is zero whenever scale is 1 because both gesture
                            // handlers reset it there.
                            detectTapGestures(
                                onDoubleTap = {
                                    if (scale > 1f) {
                                        scale = 1f
                                        offset = Offset.Zero
                                    } else {
                                        scale = 2.5f
                                    }
                                }
                            )
                        }
                        .graphicsLayer {
                            // Scale and translation are applied in the graphics layer, so the
                            // image is transformed only when drawn and its layout size never
                            // changes. The pan offset is added as is, in pixels.
                            scaleX = scale
                            scaleY = scale
                            translationX = offset.x
                            translationY = offset.y
                        }
                )
            }
        }
    }
}

/**
 * Hosts an Android VideoView inside Compose. The factory sets the initial URI and the listeners
 * that update the Compose state. The view's tag records the URL last loaded by the update block,
 * and onRelease stops playback when the view leaves composition.
 */
@Composable
fun CommentDetailsVideoPlayer(
    url: String,
    modifier: Modifier = Modifier
) {
    // Not keyed on url, so the listeners set in the factory keep writing to the same state. The
    // update block resets it for a new URL, showing the spinner again with no error.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Box(
        modifier = modifier.background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                VideoView(context).apply {
                    setVideoURI(Uri.parse(url))
                    // Once prepared, the clip loops, scales to fit and starts. start() here is the
                    // VideoView's own method, reached through apply.
                    setOnPreparedListener { player ->
                        isLoading = false
                        errorMessage = null
                        player.isLooping = true
                        player.setVideoScalingMode(android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                        start()
                    }
                    // Returning true marks the error as handled, so VideoView does not run its own
                    // error handling. Only the Compose fallback text appears.
                    setOnErrorListener { _, _, _ ->
                        isLoading = false
                        errorMessage = "Video unavailable"
                        true
                    }
                }
            },
            update = { videoView ->
                if (videoView.tag != url) {
                    isLoading = true
                    errorMessage = null
                    videoView.tag = url
                    videoView.setVideoURI(Uri.parse(url))
                    videoView.start()
                }
            },
            onRelease = { videoView -> videoView.stopPlayback() }
        )
        // The spinner is drawn over the video view and stays until the prepared or error listener
        // clears isLoading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = AppColors.white,
                strokeWidth = 3.dp
            )
        }
        // On error, the message is the title and the failing URL is shown as the body.
        errorMessage?.let {
            CommentDetailsFallbackText(
                title = it,
                body = url,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
        }
    }
}

/**
 * Loads a comment image with Coil, fitted inside its bounds. A centred spinner shows while
 * loading, and a failed load shows the localized image-unavailable title with the URL beneath it.
 */
@Composable
fun RemoteCommentImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    SubcomposeAsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        loading = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = AppColors.white,
                    strokeWidth = 3.dp
                )
            }
        },
        error = {
            CommentDetailsFallbackText(
                title = AppStrings.Comments.imageUnavailable.get(context),
                body = url,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp)
            )
        }
    )
}

/**
 * Shows a remote image and can retry once with a fallback. Blank URLs count as absent, and a
 * fallback equal to the primary is dropped, so url "a" with fallback "a" makes no retry. Both
 * pieces of state are keyed on the two URLs and reset whenever either changes.
 */
@Composable
fun RemoteRasterImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    fallbackUrl: String? = null
) {
    val primaryUrl = url?.takeIf { it.isNotBlank() }
    val secondaryFallbackUrl = fallbackUrl?.takeIf { it.isNotBlank() && it != primaryUrl }
    var activeUrl by remember(primaryUrl, secondaryFallbackUrl) {
        mutableStateOf(primaryUrl ?: secondaryFallbackUrl)
    }
    var triedFallback by remember(primaryUrl, secondaryFallbackUrl) { mutableStateOf(false) }
    val resolvedUrl = activeUrl
    // With no usable URL at all, the placeholder is drawn and no request is made.
    if (resolvedUrl == null) {
        ImagePlaceholder(modifier = modifier)
        return
    }
    val context = LocalContext.current
    // The request is rebuilt for whichever URL is active, so changing activeUrl makes Coil load
    // the fallback with a crossfade.
    val imageRequest = ImageRequest.Builder(context)
        .data(resolvedUrl)
        .crossfade(true)
        .build()
    SubcomposeAsyncImage(
        model = imageRequest,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        loading = {
            Box(modifier = Modifier.fillMaxSize().background(AppColors.backgroundSubtle))
        },
        error = {
            // On the first failure, switch once to the fallback URL if it differs from the current one.
            if (!triedFallback && secondaryFallbackUrl != null && activeUrl != secondaryFallbackUrl) {
                // The state writes run in an effect rather than during composition. triedFallback
                // stops a second switch if the fallback also fails, and the neutral box below
                // fills the gap while the switch happens.
                androidx.compose.runtime.LaunchedEffect(activeUrl, secondaryFallbackUrl) {
                    triedFallback = true
                    activeUrl = secondaryFallbackUrl
                }
                Box(modifier = Modifier.fillMaxSize().background(AppColors.backgroundSubtle))
            } else {
                ImagePlaceholder(modifier = Modifier.fillMaxSize())
            }
        }
    )
}

/**
 * Uses the raster loader with no fallback URL, so a failed load goes straight to the placeholder.
 */
@Composable
fun RemoteMemeImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    RemoteRasterImage(
        url = url,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale
    )
}

/**
 * Draws a grey-tinted placeholder icon, centred on the subtle background. Its width is a fraction
 * of the container with a fixed aspect ratio, so it scales with the slot it fills.
 */
@Composable
fun ImagePlaceholder(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(AppColors.backgroundSubtle),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_image_placeholder),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth(0.23f)
                .aspectRatio(1.1052631f),
            colorFilter = ColorFilter.tint(Color(0xFFC8C8C8))
        )
    }
}

/**
 * Title and body are centred and cut with an ellipsis at two and three lines, so long names or
 * URLs cannot overflow the media area.
 */
@Composable
fun CommentDetailsFallbackText(
    title: String,
    body: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = title,
            color = AppColors.white,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = body,
            color = AppColors.white.copy(alpha = 0.64f),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun CommentDetailsBottomBar(
    displayName: String,
    likesCount: Int,
    liked: Boolean,
    likeDisabled: Boolean,
    onReply: () -> Unit,
    onLike: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The background is applied before navigationBarsPadding and height, so it spans that padding
    // too, while the 92 dp height and the content are measured inside it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black)
            .navigationBarsPadding()
            .height(92.dp)
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The reply pill takes all width left after the like control. Any tap on it, including on
        // the two icons, calls onReply, because the icons have no click handlers of their own.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AppColors.white.copy(alpha = 0.40f))
                .border(
                    width = 0.5.dp,
                    color = AppColors.white.copy(alpha = 0.06f),
                    shape = RoundedCornerShape(24.dp)
                )
                .clickable(onClick = onReply)
                .padding(start = 16.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = AppStrings.Comments.replyToName.get(context, displayName),
                modifier = Modifier.weight(1f),
                color = AppColors.white.copy(alpha = 0.60f),
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            CatnipIcon(
                type = TabIconType.ImageAlt,
                modifier = Modifier.size(20.dp),
                selected = false,
                tint = AppColors.white.copy(alpha = 0.60f)
            )
            Spacer(Modifier.width(8.dp))
            CatnipIcon(
                type = TabIconType.Sticker,
                modifier = Modifier.size(20.dp),
                selected = false,
                tint = AppColors.white.copy(alpha = 0.60f)
            )
        }

        // When likeDisabled is true, taps are ignored but the heart and count still show. A liked
        // heart is drawn selected and tinted with the error colour.
        Row(
            modifier = Modifier
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .clickable(enabled = !likeDisabled, onClick = onLike)
                .padding(horizontal = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            CatnipIcon(
                type = TabIconType.Heart,
                modifier = Modifier.size(22.dp),
                selected = liked,
                tint = if (liked) AppColors.semanticError else AppColors.white
            )
            Text(
                text = likesCount.toString(),
                color = AppColors.white,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * The type is compared case-insensitively against three names, and the MIME type counts when it
 * starts with video/. For example, assetType "IMAGE" with mimeType "Video/MP4" returns true. The
 * local val shadows the property of the same name.
 */
fun UserAsset.isCommentVideoAsset(): Boolean {
    val assetType = assetType.lowercase()
    return assetType == "video" ||
        assetType == "ai_video" ||
        assetType == "comment_video" ||
        mimeType.lowercase().startsWith("video/")
}

/**
 * The MIME type is lowercased before the prefix test, so "IMAGE/PNG" qualifies, while an animated
 * "image/gif" does not.
 */
fun UserAsset.isRemixableCommentAsset(): Boolean {
    return mimeType.lowercase().startsWith("image/") && !isAnimated
}
