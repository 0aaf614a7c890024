/*
 * Uploads files the user picked. Both public functions read the whole content URI into memory
 * through readPickedFile on the IO dispatcher. They wrap the bytes as a multipart part typed by
 * the resolver's MIME type, or by a fallback, and pass it to a call from AppRuntimeGraph. Any
 * exception along the way, including a stream that can't be opened, becomes AppResult.Failure
 * carrying the throwable's message or a fixed text.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Reads the picked file behind [uri] and uploads it as a "file" part with the wire name of
 * [assetType]; read and upload failures come back as AppResult.Failure.
 */
suspend fun uploadAssetFromUri(context: Context, uri: Uri, assetType: UserAssetType): AppResult<UserAsset> =
    runCatching {
        val (bytes, mimeType) = readPickedFile(context, uri, fallbackMime(assetType))
        // The part's filename is always "upload", whatever the picked file is called, and a MIME
        // string that OkHttp can't parse gives a null media type.
        val filePart = MultipartBody.Part.createFormData("file", "upload", bytes.toRequestBody(mimeType.toMediaTypeOrNull()))
        // The asset type travels as a separate plain-text body holding its rawValue, next to the
        // file part.
        AppRuntimeGraph.uploadAssetUseCase()(
            filePart,
            assetType.rawValue.toRequestBody("text/plain".toMediaTypeOrNull()),
        )
    }.getOrElse { t ->
        AppResult.Failure(AppError(t.message ?: "upload error", t))
    }

/** Sends a picked video to the server, which keeps its audio track as a new audio asset. */
suspend fun extractAudioFromVideoUri(context: Context, uri: Uri): AppResult<UserAsset> =
    runCatching {
        // The fallback is fixed at video/mp4 because this path only takes videos.
        val (bytes, mimeType) = readPickedFile(context, uri, "video/mp4")
        // The part is always named "video" with filename video.mp4, whatever the real type.
        val videoPart = MultipartBody.Part.createFormData("video", "video.mp4", bytes.toRequestBody(mimeType.toMediaTypeOrNull()))
        AppRuntimeGraph.extractAudioFromVideo(videoPart)
    }.getOrElse { t ->
        AppResult.Failure(AppError(t.message ?: "extract audio error", t))
    }

private suspend fun readPickedFile(context: Context, uri: Uri, fallbackMime: String): Pair<ByteArray, String> =
    withContext(Dispatchers.IO) {
        // The whole file is read into one byte array. A null stream from the resolver becomes an
        // IllegalStateException, which the caller's runCatching turns into a Failure.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("cannot open $uri")
        // The type the resolver reports wins; the fallback is used only when it reports none.
        bytes to (context.contentResolver.getType(uri) ?: fallbackMime)
    }

/**
 * Example: CommentVideo falls back to video/mp4, Audio to audio/mp4, and any type not listed to
 * image/jpeg.
 */
private fun fallbackMime(assetType: UserAssetType): String = when (assetType) {
    UserAssetType.Video, UserAssetType.AiVideo, UserAssetType.CommentVideo -> "video/mp4"
    UserAssetType.Audio -> "audio/mp4"
    else -> "image/jpeg"
}
