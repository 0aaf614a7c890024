/*
 * Lets the user edit their profile name and choose, crop and submit a new avatar, all in
 * full-screen dialogs. EditProfileSheet holds remembered state that decides which of three views
 * is shown: the edit sheet, the photo picker or the crop overlay. Picking an image stores its uri,
 * which swaps the picker for AvatarCropOverlay. That overlay decodes the image, lets the user pan
 * and pinch it in a square window, and on save passes the live gesture state and onConfirm to
 * confirmAvatarCrop. cropAvatarBitmap redraws a source bitmap onto a fixed 800-pixel square,
 * centring, scaling and then panning it to match the preview.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Composable
fun EditProfileSheet(
    initialName: String,
    initialAvatar: String?,
    isSaving: Boolean,
    isUploadingAvatar: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onSave: (username: String) -> Unit,
    onAvatarConfirmed: (MultipartBody.Part) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The name is clipped to 20 characters and reset whenever the initial name passed in changes.
    val nameText = remember(initialName) { mutableStateOf(initialName.take(20)) }
    // True while the picker overlay is up. It is handed to the sheet content as showAvatarPicker,
    // and each picker callback sets it back to false.
    val photoPickerVisible = remember { mutableStateOf(false) }
    // Non-null while a picked image waits to be cropped. Its presence alone keeps the crop overlay
    // shown and the sheet hidden.
    val cropPendingUri = remember { mutableStateOf<Uri?>(null) }
    // The sheet is hidden while a photo is being picked or cropped.
    if (!photoPickerVisible.value && cropPendingUri.value == null) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) {
            // The name state object is passed rather than its value, so edits in the content write
            // straight into nameText and survive the sheet being hidden and shown again.
            EditProfileSheetContent(
                onDismiss = onDismiss,
                modifier = modifier,
                name = nameText,
                error = errorMessage,
                isSaving = isSaving,
                onSave = onSave,
                avatarUrl = initialAvatar,
                isUploadingAvatar = isUploadingAvatar,
                showAvatarPicker = photoPickerVisible,
            )
        }
    }
    if (photoPickerVisible.value) {
        // If the picker returns an empty list, firstOrNull gives null, so no crop starts and the
        // sheet reappears.
        CatnipImagePickerOverlay(
            maxItems = 1,
            onDismiss = { photoPickerVisible.value = false },
            onImagesSelected = { uris ->
                photoPickerVisible.value = false
                cropPendingUri.value = uris.firstOrNull()
            },
            durableStagedUploadCopies = true,
        )
    }
    // Clearing the uri before calling onAvatarConfirmed closes the overlay and brings the sheet
    // back in the same step.
    cropPendingUri.value?.let { uri ->
        AvatarCropOverlay(
            uri = uri,
            onCancel = { cropPendingUri.value = null },
            onConfirm = { part ->
                cropPendingUri.value = null
                onAvatarConfirmed(part)
            },
        )
    }
}

/** Full-screen square crop UI — pan + pinch scale within the viewport window. */
@Composable
fun AvatarCropOverlay(
    uri: Uri,
    onCancel: () -> Unit,
    onConfirm: (MultipartBody.Part) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Stays null until the decode finishes. While it is null the image is not drawn, Save is
    // disabled and the loader shows.
    val decoded = remember(uri) { mutableStateOf<Bitmap?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Lets only the first Save tap through for this uri. Nothing here resets it, so it starts
    // fresh only when the uri changes.
    val guard = remember(uri) { AtomicBoolean(false) }
    // Scale and offset are keyed on the uri, so each new image starts unzoomed and centred.
    val scale = remember(uri) { mutableStateOf(1f) }
    val offset = remember(uri) { mutableStateOf(Offset.Zero) }

    // Runs once per uri and is cancelled if the uri changes before decoding ends.
    LaunchedEffect(uri) {
        decoded.value = decodeSampledBitmap(ctx, uri, reqPx = 1024)
    }

    val cfg = LocalConfiguration.current
    // The crop box fills the width and is square, so the screen width in pixels is taken as its
    // side. cropAvatarBitmap maps from this same size.
    val cropViewportPx = with(density) { cfg.screenWidthDp.dp.toPx() }

    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(AppColors.textPrimary)) {
            val bmp = decoded.value

            Box(
                modifier = Modifier.align(Alignment.Center).fillMaxWidth().aspectRatio(1f),
            ) {
                if (bmp != null) {
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = "Crop avatar",
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer(
                                scaleX = scale.value,
                                scaleY = scale.value,
                                translationX = offset.value.x,
                                translationY = offset.value.y,
                            )
                            .pointerInput(uri) {
                                // Each gesture event multiplies the scale by its zoom factor and
                                // adds its pan, so both build up across gestures. The pan is in
                                // layout pixels, matching graphicsLayer's translation.
                                detectTransformGestures { _, pan, zoom, _ ->
                                    scale.value = scale.value * zoom
                                    offset.value = offset.value + pan
                                }
                            },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Circle mask: dim ring around circular crop zone.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // With even-odd filling, the oval inside the full rectangle is left unfilled,
                    // so only the corners outside the circle are dimmed. The output bitmap itself
                    // is still square.
                    val path = Path().apply {
                        fillType = PathFillType.EvenOdd
                        addRect(Rect(0f, 0f, size.width, size.height))
                        addOval(Rect(0f, 0f, size.width, size.height))
                    }
                    drawPath(path, Color.Black.copy(alpha = 0.55f))
                }
            }

            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPaddingCompat()
                    .height(56.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = AppStrings.Profile.cancel.get(ctx),
                    color = AppColors.white,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.clickable(enabled = !saving.value, onClick = onCancel),
                )
                Text(
                    text = AppStrings.Profile.save.get(ctx),
                    color = AppColors.brandPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.clickable(
                        enabled = bmp != null && !saving.value,
                        onClick = {
                            val base = bmp ?: return@clickable
                            if (!guard.compareAndSet(false, true)) return@clickable
                            saving.value = true
                            scope.launch {
                                try {
                                    // Cropping and encoding run off the main thread. scale and
                                    // offset are read there, when the coroutine runs, so they hold
                                    // the gesture state at that moment.
                                    confirmAvatarCrop(base, cropViewportPx, scale, offset, saving, onConfirm)
                                } finally {
                                    // Runs even if confirmAvatarCrop throws, so the loader hides
                                    // and Cancel becomes clickable again.
                                    saving.value = false
                                }
                            }
                        },
                    ),
                )
            }
            // One loader covers both waits: decoding the image and saving the crop.
            if (saving.value || decoded.value == null) {
                BlackLoaderCircle(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp).size(40.dp),
                    strokeWidth = 3.dp,
                )
            }
        }
    }
}

/**
 * Maps source pixels through the same steps as the preview: centre the image, fit it, apply the
 * user's scale and pan, then move it into the viewport and resize it to the output.
 */
fun cropAvatarBitmap(
    src: Bitmap,
    viewportPx: Float,
    scale: Float,
    offset: Offset,
): Bitmap {
    val iw = src.width.toFloat()
    val ih = src.height.toFloat()
    // The larger factor makes the shorter side fill the viewport, as ContentScale.Crop does. For
    // example, a 1000x500 image in a 1080 viewport gives max(1.08, 2.16) = 2.16, so it spans
    // 2160x1080.
    val baseFactor = maxOf(
        viewportPx / iw,
        viewportPx / ih,
    )
    val matrix = Matrix().apply {
        // Moving the image centre to the origin first makes the scale below grow around the
        // centre. graphicsLayer scales the preview around the same point.
        postTranslate(-iw / 2f, -ih / 2f)

        val finalScale = baseFactor * scale
        postScale(finalScale, finalScale)

        // Panning stays independent on physical axes
        postTranslate(offset.x, offset.y)

        // center crop window onto screen pixels
        postTranslate(viewportPx / 2f, viewportPx / 2f)
    }
    // The output side is fixed whatever the screen size. With a 1080-pixel viewport, sx = 800/1080
    // ≈ 0.741, so the whole visible window shrinks to fit 800x800.
    val outPx = 800
    val sx = outPx / viewportPx
    matrix.postScale(sx, sx)
    val out = Bitmap.createBitmap(outPx, outPx, Bitmap.Config.ARGB_8888)
    android.graphics.Canvas(out).apply {
        // The white fill shows through wherever panning or zooming out leaves part of the window
        // uncovered. FILTER_BITMAP_FLAG smooths the scaled pixels.
        drawColor(android.graphics.Color.WHITE)
        drawBitmap(src, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    }
    return out
}
