/*
 * Turns a pending comment media into an uploaded asset id, uploading the local file only when no
 * non-blank id is stored yet. The file is read on the IO dispatcher, wrapped as a multipart "file"
 * part whose type follows isVideo, and sent along with the asset type as a plain-text part.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the local file of a pending comment media as a comment image or video asset. An already
 * known asset id is not uploaded again; a missing file or a thrown error becomes a Failure.
 */
internal suspend fun uploadPendingCommentMedia(media: PendingCommentMedia): AppResult<String> {
    // A stored id short-circuits the upload, so a retry after a failed post reuses the earlier
    // upload.
    media.assetId?.takeIf { it.isNotBlank() }?.let { return AppResult.Success(it) }
    return runCatching {
        // A missing or unreadable file throws here and ends in the Failure built at the end, with
        // its message or "upload error".
        val bytes = withContext(Dispatchers.IO) { File(media.filePath).readBytes() }
        val type = if (media.isVideo) UserAssetType.CommentVideo else UserAssetType.CommentImage
        val filePart = MultipartBody.Part.createFormData(
            "file",
            File(media.filePath).name,
            bytes.toRequestBody((if (media.isVideo) "video/mp4" else "image/jpeg").toMediaTypeOrNull()),
        )
        when (val result: AppResult<UserAsset> =
            AppRuntimeGraph.uploadAssetUseCase()(filePart, type.rawValue.toRequestBody("text/plain".toMediaTypeOrNull()))) {
            is AppResult.Success -> AppResult.Success(result.value.assetId)
            is AppResult.Failure -> result
        }
    }.getOrElse { t -> AppResult.Failure(AppError(t.message ?: "upload error", t)) }
}
