/*
 * Crops the source bitmap to the current zoom and pan on the IO dispatcher and packs it as a
 * multipart upload part. It then clears the processing flag and passes the part to onConfirm.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

internal suspend fun confirmAvatarCrop(
        src: Bitmap,
        viewportPx: Float,
        scale: androidx.compose.runtime.MutableState<Float>,
        offset: androidx.compose.runtime.MutableState<Offset>,
        processing: androidx.compose.runtime.MutableState<Boolean>,
        onConfirm: (MultipartBody.Part) -> Unit
) {
    val part =
            withContext(Dispatchers.IO) {
                // Scale and offset are read once here, so gestures made after this point do not
                // change the crop.
                val cropped =
                        cropAvatarBitmap(
                                src = src,
                                viewportPx = viewportPx,
                                scale = scale.value,
                                offset = offset.value
                        )
                bitmapToAvatarPart(cropped)
            }
    processing.value = false
    onConfirm(part)
}
