/*
 * Wraps the shared gallery picker content for an images-only selection, wiring up permission
 * requests, media loading and delivery. A remembered state object holds the access level and the
 * loaded media, and a counter in it reruns the load after each permission answer. On Done the
 * picked URIs are delivered as they are, or after being copied on the IO dispatcher. The screen is
 * pushed onto an overlay host when one is provided.
 */
package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen picker of device images (or a camera shot) for up to [maxItems] items. Done hands
 * the picked URIs to [onImagesSelected]; with [durableStagedUploadCopies] they are first copied
 * into the app's own storage, so they stay readable after the picker's access ends. Shown through
 * the [LocalFullscreenOverlayHost] when there is one, in place otherwise.
 */
@Composable
fun CatnipImagePickerOverlay(
    maxItems: Int,
    onDismiss: () -> Unit,
    onImagesSelected: (List<Uri>) -> Unit,
    durableStagedUploadCopies: Boolean = false,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val currentOnImagesSelected by rememberUpdatedState(onImagesSelected)
    val state = remember {
        GalleryPickerState(
            imagesOnly = true,
            recentsTitle = AppStrings.PhotoPicker.recents.get(context),
            albumDefaultTitle = AppStrings.PhotoPicker.untitled.get(context),
        )
    }
    // These holders are handed to the picker content, which reads and writes them; the picked list
    // also feeds the selected URIs below.
    val showPickerCamera = remember { mutableStateOf(false) }
    val picked = remember { mutableStateOf<List<GalleryPickedEntry>>(emptyList()) }
    val onAssetsSegment = remember { mutableStateOf(false) }
    val primingDismissed = remember { mutableStateOf(false) }
    val previewIndex = remember { mutableStateOf<Int?>(null) }

    val permissions = galleryReadPermissions()
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // Whatever was answered, the access is read again and the media reloaded.
        state.reloadKey += 1
    }
    // Reassigned on each composition so the state always holds this composition's launcher. Only
    // the first request marks requestedOnce; the manage action does not.
    state.requestAccess = {
        state.requestedOnce = true
        permissionLauncher.launch(permissions)
    }
    state.manageAccess = { permissionLauncher.launch(permissions) }

    // Reruns on each reloadKey change. Access is FULL only when every permission is granted and
    // NONE otherwise, and media is queried only when granted.
    LaunchedEffect(state.reloadKey) {
        val granted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        state.hasPermission = granted
        state.access = if (granted) GalleryAccess.FULL else GalleryAccess.NONE
        if (granted) state.media = queryGalleryMedia(context)
    }

    val content: @Composable () -> Unit = {
        CatnipImagePickerOverlayContent(
            state = state,
            onCancel = { currentOnDismiss() },
            imagesOnly = true,
            videosOnly = false,
            maxSelection = maxItems,
            showAssetsSegment = false,
            pageBg = AppColors.white,
            showPickerCameraDelegate = showPickerCamera,
            pickedDelegate = picked,
            onAssetsSegmentDelegate = onAssetsSegment,
            showCreateActions = false,
            selectedAssets = emptyList<UserAsset>(),
            onPickAssets = {},
            selected = picked.value.filterIsInstance<GalleryPickedEntry.Local>().map { it.uri },
            onDone = { uris ->
                if (uris.isNotEmpty()) {
                    // An empty selection does nothing. The launch uses the composable's scope, so
                    // leaving the composition cancels an unfinished copy.
                    scope.launch {
                        val delivered = if (durableStagedUploadCopies) {
                            withContext(Dispatchers.IO) { stageUploadCopies(context, uris) }
                        } else {
                            uris
                        }
                        currentOnImagesSelected(delivered)
                    }
                }
            },
            context = context,
            primingDismissedDelegate = primingDismissed,
            onCreateConfirm = { _, _ -> },
            previewIndexDelegate = previewIndex,
        )()
    }

    val host = LocalFullscreenOverlayHost.current
    if (host == null) {
        content()
    } else {
        // A fresh object per picker makes a unique key, so removal on dispose takes out only this
        // picker's entry.
        val pickerKey = remember { Any() }
        DisposableEffect(host, pickerKey) {
            host.push(pickerKey, content)
            onDispose { host.remove(pickerKey) }
        }
    }
}

/** The read permissions of the device's images: the media one from Android 13, storage before. */
private fun galleryReadPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

/**
 * Copies each picked image into the app's files directory and returns the copies' file URIs; an
 * image that cannot be read is passed on as it was.
 */
private fun stageUploadCopies(context: Context, uris: List<Uri>): List<Uri> {
    val dir = File(context.filesDir, "staged_uploads").apply { mkdirs() }
    // Each copy is named by time and index, so copies made in the same millisecond still differ.
    // For three inputs where only the second cannot be opened, the result is a copy, the original
    // second URI, then a copy.
    return uris.mapIndexed { index, uri ->
        runCatching {
            val target = File(dir, "upload_${System.currentTimeMillis()}_$index")
            // openInputStream may return null. The non-null assertion then throws inside
            // runCatching, which falls back to the original URI.
            context.contentResolver.openInputStream(uri)!!.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            Uri.fromFile(target)
        }.getOrDefault(uri)
    }
}
