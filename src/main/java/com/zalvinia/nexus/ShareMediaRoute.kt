package com.zalvinia.nexus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.media.projection.MediaProjectionManager
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.core.share.ShareAnalytics
import com.zalvinia.nexus.core.share.ShareContent
import com.zalvinia.nexus.core.share.ShareModerationGateway
import com.zalvinia.nexus.core.share.ShareModerationTarget
import com.zalvinia.nexus.core.share.ShareNavigator
import com.zalvinia.nexus.core.share.ShareOptions
import com.zalvinia.nexus.core.share.SharePlatform
import com.zalvinia.nexus.core.share.ShareResult
import com.zalvinia.nexus.core.video.OutroConfig
import com.zalvinia.nexus.core.video.OutroVideoPlanner
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.web.CatnipWebHost
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Longest screen recording, in seconds; the recording stops itself when the countdown ends. */
internal const val SHARE_RECORD_SECONDS = 15

internal const val SHARE_MEDIA_PAGE = "share_media"

/** Channels offered for a recorded clip or a snapshot, in display order. */
internal val ShareMediaChannels = listOf(
    SharePlatform.Instagram,
    SharePlatform.Snapchat,
    SharePlatform.TikTok,
    SharePlatform.Messages,
    SharePlatform.Download,
)

/**
 * Records (or, in [ShareMediaMode.Snapshot], snapshots) the game of [item] and then offers the
 * result: share channels, save to my assets, trim, or [onComment] with the file path. Recording
 * goes through [ScreenRecordService] and ends with the brand outro ([bakeOutroFrame], sticker
 * [userHandle]) played over the game, so the clip carries it; where the device offers no
 * screen capture a snapshot with the outro card is taken instead.
 */
@Composable
fun ShareMediaRoute(
    item: FeedHomeItemUi,
    mode: ShareMediaMode,
    onBack: () -> Unit,
    onComment: (String, Boolean) -> Unit,
    userHandle: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val ignoreResult = remember { BooleanArray(1) }
    val recording = remember { mutableStateOf(false) }
    val processing = remember { mutableStateOf(false) }
    val canvasScreenRect = remember { mutableStateOf<Rect?>(null) }
    val recordedVideo = remember { mutableStateOf<String?>(null) }
    val snapshot = remember { mutableStateOf<String?>(null) }
    var trimming by remember { mutableStateOf(false) }
    var secondsLeft by remember { mutableStateOf(SHARE_RECORD_SECONDS) }
    val gameView = remember { mutableStateOf<View?>(null) }
    var outroPlaying by remember { mutableStateOf(false) }
    val outroFrame = remember { mutableStateOf<ImageBitmap?>(null) }

    val service = remember(context) {
        createShareService(
            context,
            navigator = object : ShareNavigator {
                override fun openReport(target: ShareModerationTarget) = Unit
            },
            moderationGateway = object : ShareModerationGateway {
                override suspend fun blockUser(userId: String): ShareResult = ShareResult.Unsupported("No moderation here")
                override suspend fun unblockUser(userId: String): ShareResult = ShareResult.Unsupported("No moderation here")
            },
        )
    }

    fun takeSnapshot() {
        processing.value = true
        scope.launch {
            val src = runCatching { gameView.value?.drawToBitmap() }.getOrNull()
            val frame = bakeOutroFrame(
                context,
                srcBitmap = src,
                width = 720,
                height = 1280,
                userTag = userHandle,
                t = OutroConfig().outroDurationSeconds.toFloat(),
            )
            snapshot.value = saveSnapshot(context, frame)
            processing.value = false
        }
    }

    val captureIntent = remember(context) {
        runCatching {
            (context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager)?.createScreenCaptureIntent()
        }.getOrNull()
    }
    // Without an activity to grant screen capture, recording falls back to a snapshot.
    val canRecord = remember(captureIntent) {
        captureIntent != null && context.packageManager.resolveActivity(captureIntent, 0) != null
    }
    val captureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return@rememberLauncherForActivityResult
        val metrics = context.resources.displayMetrics
        ScreenRecordService.onStopped = { path ->
            outroPlaying = false
            outroFrame.value = null
            if (path == null) {
                recording.value = false
            } else {
                scope.launch {
                    recordingStoppedAfterCountdown(
                        path, ignoreResult, context, scope, recording, processing, canvasScreenRect, recordedVideo, userHandle,
                    )
                }
            }
        }
        ignoreResult[0] = false
        secondsLeft = SHARE_RECORD_SECONDS
        recording.value = true
        context.startForegroundService(
            Intent(context, ScreenRecordService::class.java).apply {
                action = ScreenRecordService.ACTION_START
                putExtra(ScreenRecordService.EXTRA_RESULT_CODE, result.resultCode)
                putExtra(ScreenRecordService.EXTRA_RESULT_DATA, data)
                putExtra(ScreenRecordService.EXTRA_WIDTH, metrics.widthPixels)
                putExtra(ScreenRecordService.EXTRA_HEIGHT, metrics.heightPixels)
                putExtra(ScreenRecordService.EXTRA_DPI, metrics.densityDpi)
            },
        )
    }

    fun stopRecording() {
        context.startService(Intent(context, ScreenRecordService::class.java).apply { action = ScreenRecordService.ACTION_STOP })
    }

    // Plays the outro over the game canvas frame by frame at 24 fps while the recorder still runs,
    // then stops it.
    fun finishWithOutro() {
        if (outroPlaying) return
        outroPlaying = true
        scope.launch {
            val src = runCatching { gameView.value?.drawToBitmap() }.getOrNull()
            val rect = canvasScreenRect.value
            val width = rect?.width?.toInt()?.takeIf { it > 0 } ?: 720
            val height = rect?.height?.toInt()?.takeIf { it > 0 } ?: 1280
            val seconds = OutroVideoPlanner.frameAlignedDuration(OutroConfig().outroDurationSeconds)
            for (frame in 0 until (seconds * 24).roundToInt()) {
                val bitmap = bakeOutroFrame(context, src, width, height, userHandle, t = frame / 24f).asImageBitmap()
                if (!outroPlaying) return@launch
                outroFrame.value = bitmap
                delay(1000L / 24)
            }
            if (outroPlaying) stopRecording()
        }
    }

    LaunchedEffect(recording.value) {
        if (!recording.value) return@LaunchedEffect
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft -= 1
        }
        finishWithOutro()
    }

    // Leaving the screen, or the app going to the background, stops a running recording; that
    // result is then dropped.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && (ScreenRecordService.isRecording || recording.value)) {
                ignoreResult[0] = true
                stopRecording()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RecordingDisposable(lifecycleOwner, observer, ignoreResult, context, recording)
    }

    BackHandler {
        if (trimming) trimming = false else onBack()
    }

    val video = recordedVideo.value
    val image = snapshot.value
    Box(modifier = modifier.fillMaxSize().background(AppColors.backgroundDark)) {
        when {
            trimming && video != null -> ShareTrimOverlay(
                srcPath = video,
                onCancel = { trimming = false },
                onDone = { out ->
                    recordedVideo.value = out
                    trimming = false
                },
            )
            video != null || image != null -> ShareMediaResult(
                path = video ?: image!!,
                isVideo = video != null,
                userHandle = userHandle,
                gameId = item.gameId,
                service = service,
                onBack = onBack,
                onTrim = { trimming = true },
                onComment = onComment,
            )
            else -> Column(Modifier.fillMaxSize()) {
                CatnipNavBar(title = item.title, onBack = onBack)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    AndroidView(
                        modifier = Modifier
                            .fillMaxSize()
                            .onGloballyPositioned { canvasScreenRect.value = it.boundsInWindow() },
                        factory = { ctx ->
                            WebView(ctx).apply {
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                webViewClient = WebViewClient()
                                CatnipWebHost.install(this)
                                preferredFeedPreviewUrl(item)?.let { loadUrl(it) }
                                gameView.value = this
                            }
                        },
                    )
                    outroFrame.value?.let {
                        Image(it, contentDescription = "Outro", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                    }
                }
                Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                    val label = when {
                        recording.value -> "${AppStrings.Common.done.get(context)} · $secondsLeft"
                        mode == ShareMediaMode.Record -> AppStrings.Common.record.get(context)
                        else -> AppStrings.Common.camera.get(context)
                    }
                    AppButton(
                        onClick = {
                            when {
                                recording.value -> finishWithOutro()
                                mode == ShareMediaMode.Record && canRecord -> captureLauncher.launch(captureIntent!!)
                                else -> takeSnapshot()
                            }
                        },
                        text = label,
                        leadingIcon = AppIcons.record,
                        enabled = !processing.value && !outroPlaying,
                    )
                }
            }
        }
        if (processing.value) {
            CatnipLoader(modifier = Modifier.align(Alignment.Center))
        }
    }
}

/** Writes a snapshot as PNG into the cache and returns its path. */
private fun saveSnapshot(context: Context, bitmap: Bitmap): String {
    val file = File(context.cacheDir, "snapshot_${System.currentTimeMillis()}.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

@Composable
private fun ShareMediaResult(
    path: String,
    isVideo: Boolean,
    userHandle: String,
    gameId: String?,
    service: com.zalvinia.nexus.core.share.ShareService,
    onBack: () -> Unit,
    onTrim: () -> Unit,
    onComment: (String, Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    val target = ShareAnalytics.Target.Game(gameId.orEmpty())
    val shareType = if (isVideo) ShareAnalytics.ShareType.Video else ShareAnalytics.ShareType.Image
    val content = if (isVideo) ShareContent.Video(path) else ShareContent.Image(path)

    fun toast(text: String) = showShareToast(context, text)

    Column(Modifier.fillMaxSize()) {
        CatnipNavBar(title = "", onBack = onBack)
        Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            if (isVideo) {
                ShareRecordingPreview(path)
            } else {
                val bitmap = remember(path) {
                    runCatching { File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) } }.getOrNull()?.asImageBitmap()
                }
                bitmap?.let {
                    Image(it, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
                }
            }
            // The "@handle" echo the outro carries, shown over the preview.
            Text(
                text = userHandle,
                color = Color.Black,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppColors.brandPrimary)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ShareMediaChannels.filter { service.canShare(content, it) }.forEach { platform ->
                ShareMediaAction(platform.displayName) {
                    if (busy) return@ShareMediaAction
                    val channel = platform.analyticsChannel() ?: return@ShareMediaAction
                    trackShareEvent(ShareAnalytics.channelClickEvent(SHARE_MEDIA_PAGE, channel, shareType, target))
                    scope.launch {
                        busy = true
                        val result = service.share(content, platform, ShareOptions(source = SHARE_MEDIA_PAGE))
                        busy = false
                        trackShareEvent(ShareAnalytics.resultEvent(SHARE_MEDIA_PAGE, channel, shareType, result, target))
                        when (result) {
                            ShareResult.Success -> if (platform == SharePlatform.Download) toast(AppStrings.Common.done.get(context))
                            ShareResult.Cancelled -> Unit
                            else -> toast(AppStrings.Common.somethingWentWrong.get(context))
                        }
                    }
                }
            }
            if (isVideo) {
                ShareMediaAction(AppStrings.Common.save.get(context)) {
                    if (busy) return@ShareMediaAction
                    scope.launch {
                        busy = true
                        // The upload deletes the file it sends, so it gets a copy and the preview
                        // keeps the original.
                        val copy = File(context.cacheDir, "save_${System.currentTimeMillis()}.mp4")
                        val result = runCatching { File(path).copyTo(copy, overwrite = true) }
                            .map { uploadSavedVideo(it) }
                            .getOrNull()
                        busy = false
                        toast(
                            if (result is AppResult.Success) AppStrings.Common.done.get(context)
                            else AppStrings.Common.somethingWentWrong.get(context),
                        )
                    }
                }
                ShareMediaAction(AppStrings.Common.edit.get(context), onClick = onTrim)
            }
            ShareMediaAction(AppStrings.Comments.addComment.get(context)) {
                trackShareEvent(ShareAnalytics.channelClickEvent(SHARE_MEDIA_PAGE, ShareAnalytics.Channel.Comment, shareType, target))
                onComment(path, isVideo)
            }
        }
    }
    if (busy) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CatnipLoader() }
    }
}

@Composable
private fun ShareMediaAction(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        color = AppColors.textPrimary,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(AppColors.white)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
    )
}

/** Loops the recorded clip on a TextureView. */
@Composable
private fun ShareRecordingPreview(path: String) {
    val recPlayer = remember(path) { mutableStateOf<MediaPlayer?>(null) }
    val recRatio = remember(path) { mutableStateOf(9f / 16f) }
    LaunchedEffect(recPlayer.value) { runCatching { recPlayer.value?.start() } }
    recPlayer.value?.let { player ->
        DisposableEffect(player) { PlayerReleaseResult(this, player) }
    }
    AndroidView(
        modifier = Modifier.aspectRatio(recRatio.value),
        factory = { ctx -> TextureView(ctx).apply { surfaceTextureListener = RecordingSurfaceListener(path, recPlayer, recRatio) } },
    )
}

/** Trim editor: a frame strip, a range to keep, and export of the range on done. */
@Composable
private fun ShareTrimOverlay(
    srcPath: String,
    onCancel: () -> Unit,
    onDone: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val player = remember(srcPath) { mutableStateOf<MediaPlayer?>(null) }
    val durationMs = remember(srcPath) { mutableStateOf(videoDurationMs(srcPath).toInt()) }
    val videoRatio = remember(srcPath) { mutableStateOf(9f / 16f) }
    val startFrac = remember(srcPath) { mutableStateOf(0f) }
    val endFrac = remember(srcPath) { mutableStateOf(1f) }
    val saving = remember { mutableStateOf(false) }
    val exporting = remember { mutableStateOf(false) }
    val progress = remember { mutableStateOf(0f) }
    var frames by remember(srcPath) { mutableStateOf<List<ImageBitmap>>(emptyList()) }
    LaunchedEffect(srcPath) {
        frames = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { trimOverlayFrames(srcPath) }
    }
    val done = remember(srcPath) {
        TrimDoneAction(onCancel, scope, startFrac, durationMs, endFrac, saving, context, srcPath, onDone, exporting, progress)
    }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f).fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            AndroidView(
                modifier = Modifier.aspectRatio(videoRatio.value),
                factory = { ctx ->
                    TextureView(ctx).apply {
                        surfaceTextureListener = ShareTrimSurfaceListener(srcPath, player, durationMs, videoRatio)
                    }
                },
            )
        }
        Row(Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 16.dp)) {
            frames.forEach { frame ->
                Image(frame, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.weight(1f).fillMaxSize())
            }
        }
        RangeSlider(
            value = startFrac.value..endFrac.value,
            onValueChange = { range ->
                startFrac.value = range.start
                endFrac.value = range.endInclusive
                runCatching { player.value?.seekTo((range.start * durationMs.value).toInt()) }
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            AppButton(onClick = onCancel, text = AppStrings.Common.cancel.get(context), variant = AppButtonVariant.Secondary)
            AppButton(onClick = { done() }, text = AppStrings.Common.done.get(context), loading = exporting.value)
        }
    }
}
