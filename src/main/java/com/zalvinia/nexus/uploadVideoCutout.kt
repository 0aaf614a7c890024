/*
 * Uploads a video found at a URL as an MP4 asset. It reads the URL's bytes and wraps them as a
 * multipart file part named cutout.mp4. It then passes that part with two text parts to the upload
 * use case and returns the use case's AppResult.
 */
package com.zalvinia.nexus

import android.content.Context
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Failures from reading or uploading are caught and returned as AppResult.Failure rather than
 * thrown. A missing message falls back to "cutout error".
 */
internal suspend fun uploadCutout(
    context: Context,
    currentUrl: String,
): AppResult<UserAsset> = runCatching {
    // The whole video is read into memory before the upload starts.
    val bytes = readUrlBytes(context, currentUrl)
    val filePart = MultipartBody.Part.createFormData(
        "file",
        "cutout.mp4",
        bytes.toRequestBody("video/mp4".toMediaTypeOrNull()),
    )
    // The third part is sent as "true" here, while saved edits pass null.
    AppRuntimeGraph.uploadAssetUseCase()(
        filePart,
        "video".toRequestBody("text/plain".toMediaTypeOrNull()),
        "true".toRequestBody("text/plain".toMediaTypeOrNull()),
    )
}.getOrElse { t ->
    AppResult.Failure(AppError(t.message ?: "cutout error", t))
}
