package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.zalvinia.nexus.ui.theme.AppColors
import java.io.File

/**
 * Takes a photo or records a video with the device camera app into the app's cache and hands the
 * file's URI to [onCaptured] (with true for a video). With only one of [allowPhoto] and
 * [allowVideo] the camera opens at once; with both the user chooses first. Closing, a denied
 * camera permission or a cancelled capture call [onClose].
 */
@Composable
fun CatnipCameraCaptureOverlay(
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
    var pendingVideo by remember { mutableStateOf<Boolean?>(null) }

    val onResult: (Boolean) -> Unit = { ok ->
        val captured = target
        if (ok && captured != null) currentOnCaptured(captured.first, captured.second) else currentOnClose()
    }
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture(), onResult)
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo(), onResult)

    fun open(isVideo: Boolean) {
        val uri = newCaptureUri(context, isVideo)
        target = uri to isVideo
        runCatching {
            if (isVideo) videoLauncher.launch(uri) else photoLauncher.launch(uri)
        }.onFailure { currentOnClose() }
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val isVideo = pendingVideo
        if (granted && isVideo != null) open(isVideo) else currentOnClose()
    }

    fun start(isVideo: Boolean) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) {
            open(isVideo)
        } else {
            pendingVideo = isVideo
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    LaunchedEffect(Unit) {
        when {
            allowPhoto && allowVideo -> Unit
            allowPhoto -> start(false)
            allowVideo -> start(true)
            else -> currentOnClose()
        }
    }

    // With one mode the camera app is all the user sees; the chooser is drawn only for both.
    if (!(allowPhoto && allowVideo)) return
    BackHandler { currentOnClose() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(enabled = false) {},
    ) {
        CatnipNavBar(
            modifier = Modifier.statusBarsPaddingCompat(),
            onClose = { currentOnClose() },
            backgroundColor = Color.Transparent,
        )
        if (target == null) {
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                CaptureModeButton("Photo") { start(false) }
                CaptureModeButton("Video") { start(true) }
            }
        }
    }
}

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

/** A new file under the cache's captures folder, offered through the app's FileProvider. */
private fun newCaptureUri(context: Context, isVideo: Boolean): Uri {
    val dir = File(context.cacheDir, "captures").apply { mkdirs() }
    val file = File(dir, "capture_${System.currentTimeMillis()}.${if (isVideo) "mp4" else "jpg"}")
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
