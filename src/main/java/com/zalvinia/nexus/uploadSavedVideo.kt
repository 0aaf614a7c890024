/*
 * Reads a saved video file into memory, deletes it, and uploads the bytes as a multipart video
 * asset, turning any thrown error into a failure result.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun uploadSavedVideo(outFile: File): AppResult<UserAsset> =
    runCatching {
        val bytes = outFile.readBytes()
        // The file is deleted before the upload, so a failed upload leaves no local copy.
        outFile.delete()
        val filePart = MultipartBody.Part.createFormData(
            "file",
            "edit.mp4",
            bytes.toRequestBody("video/mp4".toMediaTypeOrNull()),
        )
        AppRuntimeGraph.uploadAssetUseCase()(
            filePart,
            "video".toRequestBody("text/plain".toMediaTypeOrNull()),
            null,
        )
    }.getOrElse { t ->
        AppResult.Failure(AppError(t.message ?: "save error", t))
    }
