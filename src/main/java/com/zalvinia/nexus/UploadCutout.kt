/*
 * Encodes the bitmap with encodeBitmap and sends the bytes as a multipart "file" part labelled
 * image/png, with two plain-text parts, "photo" and "true", through the app's upload use case. Its
 * result is returned as is, and any Throwable is turned into an AppResult.Failure.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun uploadCutout(bmp:Bitmap): AppResult<UserAsset> {
    return try {
        val bytes = encodeBitmap(bmp, true)
        val part = MultipartBody.Part.createFormData(
            "file", "upload",
            bytes.toRequestBody("image/png".toMediaTypeOrNull()),
        )
        AppRuntimeGraph.uploadAssetUseCase().invoke(
            part,
            "photo".toRequestBody("text/plain".toMediaTypeOrNull()),
            "true".toRequestBody("text/plain".toMediaTypeOrNull()),
        )
    } catch (e: Throwable) {
        AppResult.Failure(AppError(e.message ?: "cutout error", e))
    }
}
