/*
 * Provides a full-screen capture screen that prefers an in-app CameraX viewfinder. It falls back
 * to the system camera app when no provider loads or binding fails. The outer composable owns the
 * permission request and the bound-or-not decision, which the CameraX branch reports back through
 * a callback. captureMedia drives photo and video capture through mutable states that the
 * viewfinder UI also reads. Every capture is written to a cache file and exposed through the app's
 * FileProvider.
 */
package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zalvinia.nexus.ui.theme.AppColors
import java.io.File
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes a photo or records a video with CameraX into the app's cache and hands the file's URI to
 * [onCaptured] (with true for a video). With both [allowPhoto] and [allowVideo] the user switches
 * between the two modes; with one the camera starts in it. Where CameraX binds no camera, the
 * device's camera app takes the capture instead. Closing, a denied camera permission or a cancelled
 * capture call [onClose].
 */
@Composable
fun CatnipCameraCaptureOverlay(
    allowPhoto: Boolean,
    allowVideo: Boolean,
    onClose: () -> Unit,
    onCaptured: (Uri, Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Holding the latest onClose lets the one-shot effect, the permission callback and the back
    // handler call the current lambda rather than the one from the first composition.
    val currentOnClose by rememberUpdatedState(onClose)
    // Read once at first composition; afterwards only the permission result can set it to true.
    var granted by remember { mutableStateOf(hasCameraPermission(context)) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) granted = true else currentOnClose()
    }
    // Null while CameraX loads, then whether it bound a camera.
    var cameraBound by remember { mutableStateOf<Boolean?>(null) }

    // Runs once on entry. With neither mode allowed the overlay closes at once; otherwise a
    // missing permission is requested, and a refusal closes the overlay.
    LaunchedEffect(Unit) {
        when {
            !allowPhoto && !allowVideo -> currentOnClose()
            !granted -> permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
    BackHandler { currentOnClose() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(enabled = false) {},
    ) {
        if (granted && (allowPhoto || allowVideo)) {
            // Only a definite false switches to the camera app. Null (still loading) and true both
            // keep the CameraX branch, whose effects report the outcome.
            if (cameraBound == false) {
                SystemCameraCapture(allowPhoto, allowVideo, onClose, onCaptured)
            } else {
                CameraXCapture(allowPhoto, allowVideo, onCaptured) { cameraBound = it }
            }
        }
        // Drawn after the capture content so the close button sits above the viewfinder.
        CatnipNavBar(
            modifier = Modifier.statusBarsPaddingCompat(),
            onClose = { currentOnClose() },
            backgroundColor = Color.Transparent,
        )
    }
}

/** The viewfinder, the mode switch and the shutter over the back camera. */
@Composable
private fun BoxScope.CameraXCapture(
    allowPhoto: Boolean,
    allowVideo: Boolean,
    onCaptured: (Uri, Boolean) -> Unit,
    onCameraBound: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnCaptured by rememberUpdatedState(onCaptured)
    // Remembered so the same view and use cases survive recomposition and are the ones later
    // unbound.
    val previewView = remember { PreviewView(context) }
    val imageCapture = remember { ImageCapture.Builder().build() }
    val videoCapture = remember { VideoCapture.withOutput(Recorder.Builder().build()) }
    // Starts in video mode only when photos are not allowed.
    val isVideo = remember { mutableStateOf(!allowPhoto) }
    val isRecording = remember { mutableStateOf(false) }
    val isCapturing = remember { mutableStateOf(false) }
    val recording = remember { mutableStateOf<Recording?>(null) }
    val lastUri = remember { mutableStateOf<Uri?>(null) }
    // The shutter is used as the click handler below. Its wrapper drops a null URI, so a failed
    // capture reports nothing and the user can press again.
    val shutter = remember {
        CaptureAction(
            isRecording, context, videoCapture, ContextCompat.getMainExecutor(context), recording, isCapturing,
            { uri, video -> if (uri != null) currentOnCaptured(uri, video) }, isVideo, imageCapture, lastUri,
        )
    }
    var provider by remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // The provider loads on the IO dispatcher. A null result reports no camera, which makes the
    // parent switch to the camera app.
    LaunchedEffect(Unit) {
        provider = withContext(Dispatchers.IO) { loadCameraProvider(context) }
        if (provider == null) onCameraBound(false)
    }
    // Keyed on the provider, so it binds once the load finishes. A bind that throws is caught and
    // reported as false. Disposal unbinds only these three use cases.
    DisposableEffect(provider) {
        val cameraProvider = provider ?: return@DisposableEffect onDispose {}
        val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
        val bound = runCatching {
            cameraProvider.bindToLifecycle(
                lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, videoCapture,
            )
        }.isSuccess
        onCameraBound(bound)
        onDispose { cameraProvider.unbind(preview, imageCapture, videoCapture) }
    }
    DisposableEffect(Unit) { CatnipCameraCaptureOverlayDisposable(this, recording) }

    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
    Column(
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The mode switch is hidden while recording, so the mode cannot change under a running
        // recording.
        if (allowPhoto && allowVideo && !isRecording.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CaptureModeButton("Photo") { isVideo.value = false }
                CaptureModeButton("Video") { isVideo.value = true }
            }
        }
        // A 72dp white ring. While recording, the inner shape shrinks to a 24dp rounded square (72
        // minus 2 x 24 padding); in video mode it is red.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(AppColors.white)
                .clickable(enabled = !isCapturing.value, onClick = shutter)
                .semantics {
                    // The spoken label follows the same state as the drawing: Stop, Record or Take
                    // photo.
                    contentDescription = when {
                        isRecording.value -> "Stop"
                        isVideo.value -> "Record"
                        else -> "Take photo"
                    }
                }
                .padding(if (isRecording.value) 24.dp else 6.dp)
                .clip(if (isRecording.value) RoundedCornerShape(4.dp) else CircleShape)
                .background(if (isVideo.value) Color.Red else AppColors.white),
        )
    }
}

/**
 * Takes the capture with the device's camera app. With one mode the camera app opens at once;
 * with both the user chooses first. A cancelled capture calls [onClose].
 */
@Composable
private fun BoxScope.SystemCameraCapture(
    allowPhoto: Boolean,
    allowVideo: Boolean,
    onClose: () -> Unit,
    onCaptured: (Uri, Boolean) -> Unit,
) {
    val context = LocalContext.current
    val currentOnClose by rememberUpdatedState(onClose)
    val currentOnCaptured by rememberUpdatedState(onCaptured)
    // The file the camera app writes to, with whether it is a video.
    var target by remember { mutableStateOf<Pair<Uri, Boolean>?>(null) }

    // Shared by both launchers. Success with a known target delivers that file; anything else, a
    // cancel or a missing target, closes the overlay.
    val onResult: (Boolean) -> Unit = { ok ->
        val captured = target
        if (ok && captured != null) currentOnCaptured(captured.first, captured.second) else currentOnClose()
    }
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture(), onResult)
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo(), onResult)

    // The target is stored before launching so the result callback knows which file and mode it
    // belongs to. A launch that throws, for instance when no camera app handles the request,
    // closes the overlay.
    fun open(isVideo: Boolean) {
        val uri = captureUri(context, newCaptureFile(context, isVideo))
        target = uri to isVideo
        runCatching {
            if (isVideo) videoLauncher.launch(uri) else photoLauncher.launch(uri)
        }.onFailure { currentOnClose() }
    }

    LaunchedEffect(Unit) {
        // With only one mode allowed, allowVideo alone tells which launcher to open.
        if (!(allowPhoto && allowVideo)) open(allowVideo)
    }

    // The chooser disappears as soon as a capture is launched, because target is no longer null.
    if (allowPhoto && allowVideo && target == null) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CaptureModeButton("Photo") { open(false) }
            CaptureModeButton("Video") { open(true) }
        }
    }
}

/**
 * The shutter: takes a photo, or starts a recording and stops it on the next press. The file's
 * URI goes to [onCaptured] with whether it is a video, or null when the capture failed.
 */
internal fun captureMedia(
    isRecording: MutableState<Boolean>,
    context: Context,
    videoCapture: VideoCapture<Recorder>,
    executor: Executor,
    recording: MutableState<Recording?>,
    isCapturing: MutableState<Boolean>,
    onCaptured: (Uri?, Boolean) -> Unit,
    isVideo: MutableState<Boolean>,
    imageCapture: ImageCapture,
    lastUri: MutableState<Uri?>,
) {
    if (isVideo.value) {
        if (isRecording.value) {
            // A second press only asks the recording to stop. The Finalize event below then clears
            // the state and reports the file.
            recording.value?.stop()
            return
        }
        val file = newCaptureFile(context, true)
        // The URI is stored before starting so the Finalize callback can report it, or report null
        // when the event carries an error.
        lastUri.value = captureUri(context, file)
        val pending = videoCapture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
        // Sound is recorded only when the audio permission is held; otherwise the video is silent.
        recording.value = (if (hasAudioPermission(context)) pending.withAudioEnabled() else pending).start(executor) { event ->
            if (event is VideoRecordEvent.Finalize) {
                isRecording.value = false
                recording.value = null
                onCaptured(lastUri.value.takeUnless { event.hasError() }, true)
            }
        }
        // Set after start returns. The shutter's look and the hidden mode switch follow this flag.
        isRecording.value = true
        return
    }
    // Blocks a second photo while one is being saved; both callbacks clear the flag.
    if (isCapturing.value) return
    isCapturing.value = true
    val file = newCaptureFile(context, false)
    imageCapture.takePicture(
        ImageCapture.OutputFileOptions.Builder(file).build(),
        executor,
        object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                isCapturing.value = false
                // These callbacks run on the given executor, so the state writes here happen on
                // it.
                lastUri.value = captureUri(context, file)
                onCaptured(lastUri.value, false)
            }

            override fun onError(exception: ImageCaptureException) {
                isCapturing.value = false
                onCaptured(null, false)
            }
        },
    )
}

/**
 * A pill-shaped label button; the 999dp radius rounds the ends fully at any width.
 */
@Composable
private fun CaptureModeButton(label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(AppColors.white)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** A new file under the cache's captures folder. */
private fun newCaptureFile(context: Context, isVideo: Boolean): File {
    // mkdirs creates the folder when it is missing. The name carries the current time in
    // milliseconds and an extension chosen by the mode.
    val dir = File(context.cacheDir, "captures").apply { mkdirs() }
    return File(dir, "capture_${System.currentTimeMillis()}.${if (isVideo) "mp4" else "jpg"}")
}

/** [file] offered through the app's FileProvider. */
private fun captureUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
