/*
 * Shows a user's profile assets full screen, with shared controls and display helpers. The image
 * viewer pinch-zooms and pans a remote image, and draws a checkerboard behind AI cutouts. The
 * video viewer makes a MediaPlayer whenever its TextureView surface becomes available, prepares it
 * asynchronously and starts playback once prepared. It polls the player for progress while playing
 * and releases it when the surface is destroyed or the viewer leaves composition. Both viewers
 * share a bottom action bar. Download shows a toast and then launches a save in the composition's
 * coroutine scope. Delete only raises a confirm dialog, and the caller's onDelete runs after
 * confirmation. Helpers below pick a thumbnail URL, a label and a stable placeholder color for an
 * asset.
 */
package com.zalvinia.nexus

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvinia.nexus.assets.domain.model.AiImageSubType
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ProfileAssetImageViewerRoute(
    asset: UserAsset,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Both checks are needed: a null aiImageMeta, or an AI image of another subtype, gets no
    // checkerboard.
    val isAiCutout = asset.assetType == UserAssetType.AiImage && asset.aiImageMeta?.subType == AiImageSubType.Cutout
    // Zoom factor, held between 1 and 5. The offsets are pixel translations fed to graphicsLayer,
    // so they move the drawn image without changing layout.
    var scale by remember { mutableFloatStateOf(1f) }
    var offsetX by remember { mutableFloatStateOf(0f) }
    var offsetY by remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        // The bottom padding keeps the image clear of the action bar aligned to the bottom of the
        // outer Box. The top padding clears the back button.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp, top = 44.dp, bottom = 84.dp + 52.dp)
                .pointerInput(Unit) {
                    // Pinch to zoom; panning only applies while zoomed in.
                    detectTransformGestures { _, pan, zoom, _ ->
                        val newScale = (scale * zoom).coerceIn(1f, 5f)
                        // newScale was already clamped. For example, scale 4 with zoom 1.5 gives 6
                        // and is stored as 5, and scale 1.2 with zoom 0.5 gives 0.6 and is stored
                        // as 1.
                        scale = newScale
                        // At scale 1, the offsets are reset rather than accumulated, so pinching
                        // back out always recenters the image.
                        if (newScale > 1f) {
                            offsetX += pan.x
                            offsetY += pan.y
                        } else {
                            offsetX = 0f
                            offsetY = 0f
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // drawBehind sits before graphicsLayer in the chain, so the checkerboard fills the
            // whole padded area and stays still while the image scales and translates. Transparent
            // parts of a cutout show it through.
            RemoteRasterImage(
                asset.assetUrl,
                asset.assetLabel,
                Modifier
                    .fillMaxSize()
                    .then(
                        if (isAiCutout) Modifier.drawBehind { drawCheckerboard(8.dp.toPx()) }
                        else Modifier,
                    )
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                        translationX = offsetX
                        translationY = offsetY
                    },
                ContentScale.Fit,
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 6.dp)
                .size(32.dp)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(
                type = TabIconType.ChevronLeft,
                modifier = Modifier.size(24.dp),
            )
        }

        // The toast shows at once, while the save runs in a coroutine from rememberCoroutineScope.
        // That coroutine is cancelled if this viewer leaves composition before the save finishes.
        AssetViewerActionBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            onDownload = {
                Toast.makeText(context, AppStrings.Profile.savingItems.get(context, 1), Toast.LENGTH_SHORT).show()
                scope.launch { saveImageAsset(context, asset) }
            },
            onDelete = { showDeleteConfirm = true },
        )
    }

    // The dialog is composed outside the viewer Box, so it overlays everything. Confirm clears the
    // flag before calling onDelete, so the dialog closes even if the caller keeps this screen.
    if (showDeleteConfirm) {
        CatnipConfirmDialog(
            title = AppStrings.Profile.deleteItem.get(context),
            message = AppStrings.Profile.deletedItemsCannotBeRecovered.get(context),
            confirmText = AppStrings.Common.delete.get(context),
            onConfirm = {
                showDeleteConfirm = false
                onDelete()
            },
            onCancel = { showDeleteConfirm = false },
        )
    }
}

/**
 * Always passes a non-null onDelete, so the video viewer opened this way always offers delete.
 */
@Composable
fun ProfileAssetVideoViewerRoute(
    asset: UserAsset,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AssetVideoViewer(
        videoUrl = asset.assetUrl,
        onClose = onClose,
        onDelete = onDelete,
        modifier = modifier,
    )
}

/**
 * A null onDelete hides the delete button entirely, leaving download as the only action.
 */
@Composable
fun AssetVideoViewer(
    videoUrl: String,
    onClose: () -> Unit,
    onDelete: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Kept in Compose state so the surface callbacks, the progress loop, the transport button and
    // the dialog all reach the same MediaPlayer instance.
    var player by remember { mutableStateOf<MediaPlayer?>(null) }
    var isReady by remember { mutableStateOf(false) }
    var isPlaying by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }

    // Releases the player when the viewer leaves composition, which covers the case where the
    // surface-destroyed callback has not run first.
    DisposableEffect(Unit) {
        onDispose {
            player?.release()
            player = null
        }
    }

    // Keyed on isPlaying, so the effect restarts each time playback toggles. When isPlaying turns
    // false the loop exits and progress stays where it was. Example: position 3000 ms of 12000 ms
    // gives 0.25. A duration of zero or less skips the update, which avoids division by zero.
    LaunchedEffect(isPlaying) {
        while (isPlaying) {
            player?.let { mp ->
                if (mp.duration > 0) {
                    progress = (mp.currentPosition.toFloat() / mp.duration.toFloat()).coerceIn(0f, 1f)
                }
            }
            delay(250)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp, top = 44.dp, bottom = 84.dp + 52.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Pixel sizes of the view and of the decoded video, used by graphicsLayer below to fit
            // the video's aspect ratio.
            var viewWidth by remember { mutableIntStateOf(0) }
            var viewHeight by remember { mutableIntStateOf(0) }
            var videoWidth by remember { mutableIntStateOf(0) }
            var videoHeight by remember { mutableIntStateOf(0) }

            AndroidView(
                factory = { ctx ->
                    TextureView(ctx).apply {
                        // The listener owns the player lifecycle. Each time a surface becomes
                        // available, any previous player is released and all playback state is
                        // reset before a fresh player is built.
                        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                                player?.release()
                                isReady = false
                                isPlaying = false
                                progress = 0f
                                player = MediaPlayer().apply {
                                    // Surface wraps the TextureView's SurfaceTexture so
                                    // MediaPlayer renders into it. A failure here is swallowed and
                                    // preparation still proceeds.
                                    try { setSurface(Surface(surface)) } catch (_: Throwable) {}
                                    // This runs after prepareAsync succeeds. Recording the video
                                    // size here is what enables aspect fitting. isPlaying is set
                                    // true even if start threw.
                                    setOnPreparedListener { mp ->
                                        videoWidth = mp.videoWidth
                                        videoHeight = mp.videoHeight
                                        isReady = true
                                        try { mp.start() } catch (_: Throwable) {}
                                        isPlaying = true
                                    }
                                    // Completion pins the bar full and clears isPlaying, which
                                    // also ends the polling loop.
                                    setOnCompletionListener {
                                        isPlaying = false
                                        progress = 1f
                                    }
                                    // If the data source or preparation throws, the prepared
                                    // listener never fires. isReady stays false, so the transport
                                    // bar keeps its spinner and its play button stays disabled.
                                    try {
                                        setDataSource(videoUrl)
                                        prepareAsync()
                                    } catch (_: Throwable) {}
                                }
                            }
                            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                            // All state is cleared so a later surface starts from a blank player.
                            // Returning true lets TextureView release the SurfaceTexture itself.
                            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                                player?.release()
                                player = null
                                isReady = false
                                isPlaying = false
                                progress = 0f
                                videoWidth = 0
                                videoHeight = 0
                                return true
                            }
                            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged {
                        // Measured size of the TextureView in pixels. The aspect math needs it,
                        // because TextureView stretches the video to fill the view.
                        viewWidth = it.width
                        viewHeight = it.height
                    }
                    .graphicsLayer {
                        // Shrink one axis so the video keeps its aspect ratio inside the container.
                        val containerW = viewWidth.toFloat()
                        val containerH = viewHeight.toFloat()
                        val videoW = videoWidth.toFloat()
                        val videoH = videoHeight.toFloat()
                        // Until both the layout and the video size are known, no scaling is
                        // applied. Example: a 1000x1500 view (ratio 0.667) with 1920x1080 video
                        // (ratio 1.778) gives scaleY 0.375, about 562 px tall. A 540x960 video
                        // (ratio 0.5625) instead gives scaleX 0.844. graphicsLayer scales about
                        // the center, so the video stays centered.
                        if (containerW > 0f && containerH > 0f && videoW > 0f && videoH > 0f) {
                            val containerRatio = containerW / containerH
                            val videoRatio = videoW / videoH
                            if (videoRatio > containerRatio) {
                                scaleY = containerRatio / videoRatio
                            } else {
                                scaleX = videoRatio / containerRatio
                            }
                        }
                    },
            )
        }

        // The bottom padding adds 20 dp to the image area's reserved height, so the transport bar
        // floats just above the action bar.
        VideoTransportBar(
            isPlaying = isPlaying,
            isReady = isReady,
            progress = progress,
            onPlayPause = {
                player?.let { mp ->
                    if (isReady) {
                        if (isPlaying) {
                            try { mp.pause() } catch (_: Throwable) {}
                            isPlaying = false
                        } else {
                            try { mp.start() } catch (_: Throwable) {}
                            isPlaying = true
                        }
                    }
                }
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 28.dp, end = 28.dp, bottom = 84.dp + 52.dp + 20.dp)
                .fillMaxWidth()
                .height(48.dp),
        )

        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 6.dp)
                .size(32.dp)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(
                type = TabIconType.ChevronLeft,
                modifier = Modifier.size(24.dp),
            )
        }

        AssetViewerActionBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            onDownload = {
                Toast.makeText(context, AppStrings.Profile.savingItems.get(context, 1), Toast.LENGTH_SHORT).show()
                scope.launch { saveVideoAsset(context, videoUrl) }
            },
            onDelete = if (onDelete != null) ({ showDeleteConfirm = true }) else null,
        )
    }

    // Playback is paused before onDelete, so the clip does not keep playing while the caller
    // handles the deletion.
    if (showDeleteConfirm) {
        CatnipConfirmDialog(
            title = AppStrings.Profile.deleteItem.get(context),
            message = AppStrings.Profile.deletedItemsCannotBeRecovered.get(context),
            confirmText = AppStrings.Common.delete.get(context),
            onConfirm = {
                showDeleteConfirm = false
                try { player?.pause() } catch (_: Throwable) {}
                isPlaying = false
                onDelete?.invoke()
            },
            onCancel = { showDeleteConfirm = false },
        )
    }
}

/**
 * The row shows download alone, or download and delete. In the second case each button adds 12 dp
 * on its inner side, giving a 24 dp gap. The opaque background hides content scrolled or zoomed
 * under it.
 */
@Composable
fun AssetViewerActionBar(
    onDownload: () -> Unit,
    onDelete: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.backgroundPage)
            .padding(top = 12.dp, bottom = 40.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The end padding is applied only when a second button follows, so a lone download button
        // stays exactly centered.
        AssetActionCircleButton(
            type = TabIconType.ArrowDownToLine,
            title = AppStrings.Share.action_download.get(context),
            onClick = onDownload,
            modifier = if (onDelete != null) Modifier.padding(end = 12.dp) else Modifier,
        )
        if (onDelete != null) {
            AssetActionCircleButton(
                type = TabIconType.Delete2,
                title = AppStrings.Common.delete.get(context),
                onClick = onDelete,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}

/**
 * The whole column, icon and label together, is the click target. It is clipped to a rounded
 * rectangle first, so the click feedback follows that shape.
 */
@Composable
fun AssetActionCircleButton(
    type: TabIconType,
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.06f)),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(
                type = type,
                modifier = Modifier.size(20.dp),
                tint = AppColors.textPrimary,
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            color = AppColors.textSecondary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Until isReady is true, the button shows a spinner and ignores clicks. After that it toggles
 * between pause and play icons according to isPlaying.
 */
@Composable
fun VideoTransportBar(
    isPlaying: Boolean,
    isReady: Boolean,
    progress: Float,
    onPlayPause: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.2f))
            .border(0.5.dp, Color.White.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clickable(enabled = isReady, onClick = onPlayPause),
            contentAlignment = Alignment.Center,
        ) {
            if (isReady) {
                CatnipIcon(
                    type = if (isPlaying) TabIconType.PauseFill else TabIconType.PlayFill,
                    modifier = Modifier.size(24.dp),
                    tint = AppColors.white,
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = AppColors.white,
                    strokeWidth = 2.dp,
                )
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        Box(
            modifier = Modifier
                .weight(1f)
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(Color.White.copy(alpha = 0.6f)),
        ) {
            // The fill width is a fraction of the track. Progress 0.25 fills a quarter, and
            // out-of-range values are clamped so the fill never overflows or goes negative.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(3.dp))
                    .background(AppColors.white),
            )
        }
    }
}

/**
 * The message is always shown. The refresh button appears only when onRefresh is given.
 */
@Composable
fun ProfileAssetsEmptyState(
    message: String,
    modifier: Modifier = Modifier,
    onRefresh: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
        )
        if (onRefresh != null) {
            AppButton(
                text = AppStrings.Profile.refresh.get(context),
                onClick = onRefresh,
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.S,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
    }
}

/**
 * The first non-blank thumbnail wins, checked in the order video, AI video, audio. Null or blank
 * values fall through. With none found, the asset URL itself is used, which suits assets that are
 * images.
 */
val UserAsset.thumbnailDisplayUrl: String
    get() {
        // The return inside let exits the getter itself, not just the lambda, which is what ends
        // the search early.
        videoMeta?.thumbnailUrl?.let { if (it.isNotBlank()) return it }
        aiVideoMeta?.thumbnailUrl?.let { if (it.isNotBlank()) return it }
        audioMeta?.thumbnailUrl?.let { if (it.isNotBlank()) return it }
        return assetUrl
    }

/**
 * Unlike the thumbnail lookup, only null titles fall through here, so a blank title is returned as
 * is. Without any title, a raw value such as ab_cd becomes AB CD.
 */
val UserAsset.assetLabel: String
    get() = aiImageMeta?.title
        ?: videoMeta?.title
        ?: aiVideoMeta?.title
        ?: photoMeta?.title
        ?: audioMeta?.title
        ?: assetType.rawValue.replace("_", " ").uppercase()

fun assetPlaceholderColor(id: String): Color {
    val colors = listOf(
        Color(0xFF6E9F8D),
        Color(0xFFB89469),
        Color(0xFF7D75A8),
        Color(0xFF9D6B72),
        Color(0xFF5D7FA3),
        Color(0xFF777777),
    )
    // Masking with 0x7fffffff clears the sign bit, so the index is never negative, including for
    // Int.MIN_VALUE. Example: hashCode -7 masks to 2147483641, and mod 6 that is 1, the second
    // color. The same id always maps to the same color.
    return colors[(id.hashCode() and 0x7fffffff) % colors.size]
}
