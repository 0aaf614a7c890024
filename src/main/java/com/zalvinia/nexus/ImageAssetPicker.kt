/*
 * Provides two composable factories that return remembered launchers. Each launcher opens a
 * full-screen overlay and uploads what the user picks or captures. Calling a launcher only sets
 * remembered state, and the next recomposition shows the overlay. The overlay's callbacks hide it,
 * launch the upload in the composition's coroutine scope, and report through callbacks read via
 * rememberUpdatedState. The launcher lambda is remembered once, so callers get a stable function
 * that still reaches their latest callbacks.
 */
package com.zalvinia.nexus

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import kotlinx.coroutines.launch

/**
 * Remembers a launcher that opens the device image picker for the given asset type. The picked
 * images are uploaded as assets of that type, one after another: with multiple selection each
 * upload goes to [onAdded], otherwise the single one goes to [onAssetSelected]. [onFinished] gets
 * true when the picker shows and false once it is closed and every upload is done; [onUsed] comes
 * just before that false when something was picked. This picker has a single selection mode and
 * no delete icon, so [allowsSelection] and [useDeleteIcon] change nothing here.
 */
@Composable
fun rememberImageAssetPicker(
    allowsSelection: Boolean,
    allowsMultipleSelection: Boolean,
    maxSelectionCount: Int,
    onFinished: (Boolean) -> Unit,
    onError: (String) -> Unit,
    onSelectionChanged: () -> Unit,
    onAssetSelected: (UserAsset) -> Unit,
    useDeleteIcon: Boolean,
    onUsed: () -> Unit,
    onAdded: (UserAsset) -> Unit,
): (UserAssetType) -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var visible by remember { mutableStateOf(false) }
    // Holds the type from the last launcher call; Photo is only its initial value. The state
    // object itself, not its value, is passed to uploadImageAssets.
    val pendingType: MutableState<UserAssetType> = remember { mutableStateOf(UserAssetType.Photo) }
    // rememberUpdatedState lets the remembered launcher and a running upload call the newest
    // callbacks rather than those captured at the first composition.
    val currentOnFinished by rememberUpdatedState(onFinished)
    val currentOnError by rememberUpdatedState(onError)
    val currentOnSelectionChanged by rememberUpdatedState(onSelectionChanged)
    val currentOnAssetSelected by rememberUpdatedState(onAssetSelected)
    val currentOnUsed by rememberUpdatedState(onUsed)
    val currentOnAdded by rememberUpdatedState(onAdded)

    if (visible) {
        // With single selection, maxItems is 1 whatever maxSelectionCount says. For example, a
        // maxSelectionCount of 5 allows five images only when allowsMultipleSelection is true.
        CatnipImagePickerOverlay(
            maxItems = if (allowsMultipleSelection) maxSelectionCount else 1,
            onDismiss = {
                visible = false
                currentOnFinished(false)
            },
            onImagesSelected = { uris: List<Uri> ->
                visible = false
                currentOnSelectionChanged()
                scope.launch {
                    // The overlay is already hidden when this starts. Every onError from
                    // uploadImageAssets becomes the same localized upload-failed text, and the
                    // per-URI hooks and the uploading flag are ignored.
                    uploadImageAssets(
                        context = context,
                        uris = uris,
                        pendingType = pendingType,
                        onUploadingChange = {},
                        onUploaded = { asset ->
                            if (allowsMultipleSelection) currentOnAdded(asset) else currentOnAssetSelected(asset)
                        },
                        onUploadedForUri = { _, _ -> },
                        onUploadFailedForUri = {},
                        onError = { currentOnError(AppStrings.PhotoPicker.uploadFailed.get(context)) },
                    )
                    // onUsed and the closing onFinished(false) follow once uploadImageAssets
                    // returns, whether or not any upload failed, since no result is checked here.
                    currentOnUsed()
                    currentOnFinished(false)
                }
            },
        )
    }

    return remember {
        { type ->
            pendingType.value = type
            visible = true
            // onFinished(true) fires as soon as the overlay is requested, before it is drawn.
            currentOnFinished(true)
        }
    }
}

/**
 * Remembers a launcher that takes a photo (or a video, for a video asset type) with the camera,
 * uploads it as an asset of that type and hands it to [onAssetSelected]. [onFinished] comes once
 * the camera is closed and the upload is done; a failed upload goes to [onError] instead.
 */
@Composable
fun rememberCameraAssetCapture(
    onError: (String) -> Unit,
    onFinished: () -> Unit,
    onAssetSelected: (UserAsset) -> Unit,
): (UserAssetType) -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var captureType by remember { mutableStateOf<UserAssetType?>(null) }
    val currentOnError by rememberUpdatedState(onError)
    val currentOnFinished by rememberUpdatedState(onFinished)
    val currentOnAssetSelected by rememberUpdatedState(onAssetSelected)

    // The camera overlay exists only while captureType is non-null. The launcher sets it, and both
    // overlay callbacks set it back to null.
    captureType?.let { type ->
        val videoType = type == UserAssetType.Video || type == UserAssetType.AiVideo
        // Video and AiVideo allow only video capture, and every other type allows only photos.
        CatnipCameraCaptureOverlay(
            allowPhoto = !videoType,
            allowVideo = videoType,
            onClose = {
                captureType = null
                currentOnFinished()
            },
            onCaptured = { uri, isVideo ->
                captureType = null
                scope.launch {
                    // A captured video always uploads as Video, so an AiVideo request stores a
                    // Video asset, while a photo keeps the requested type.
                    val uploadType = if (isVideo) UserAssetType.Video else type
                    // On Failure, onFinished is not called, so the caller hears only onError for
                    // that capture.
                    when (val result = uploadAssetFromUri(context, uri, uploadType)) {
                        is AppResult.Success -> {
                            currentOnAssetSelected(result.value)
                            currentOnFinished()
                        }
                        is AppResult.Failure -> currentOnError(AppStrings.PhotoPicker.uploadFailed.get(context))
                    }
                }
            },
        )
    }

    // Calling the launcher while the camera is open only replaces the stored type.
    return remember { { type -> captureType = type } }
}
