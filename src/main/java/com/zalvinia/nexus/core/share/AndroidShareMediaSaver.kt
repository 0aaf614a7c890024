/*
 * Copies an image or video into the shared MediaStore collections: a row is inserted first with a
 * generated display name, MIME type and relative folder, then the source bytes are streamed into
 * it. saveImage always labels the item PNG and saveVideo always MP4, whatever the source format
 * is. All disk and resolver work runs on the IO dispatcher, and every failure comes back as
 * ShareResult.Failed instead of throwing.
 */
package com.zalvinia.nexus.core.share

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** [ShareMediaSaver] into the device gallery through MediaStore. */
class AndroidShareMediaSaver(
    private val context: Context,
) : ShareMediaSaver {

    override suspend fun saveImage(uri: String): ShareResult =
        save(uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", Environment.DIRECTORY_PICTURES, "png")

    override suspend fun saveVideo(uri: String): ShareResult =
        save(uri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", Environment.DIRECTORY_MOVIES, "mp4")

    private suspend fun save(
        uri: String,
        collection: Uri,
        mimeType: String,
        directory: String,
        extension: String,
    ): ShareResult = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "catnip_${System.currentTimeMillis()}.$extension")
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
            }
            // A null insert result, or a null output stream below, ends the save with a generic
            // "Save failed"; thrown exceptions instead keep their own message and cause.
            val target = resolver.insert(collection, values) ?: return@runCatching ShareResult.Failed("Save failed")
            // use closes the source stream even when the copy throws or the output stream is
            // missing.
            openSource(uri).use { input ->
                resolver.openOutputStream(target)?.use { output -> input.copyTo(output) }
                    ?: return@runCatching ShareResult.Failed("Save failed")
            }
            ShareResult.Success
        }.getOrElse { ShareResult.Failed(it.message ?: "Save failed", it) }
    }

    // Plain paths and file: URIs are read from disk, anything else through the content resolver.
    private fun openSource(uri: String): InputStream {
        val parsed = Uri.parse(uri)
        return when (parsed.scheme) {
            null -> File(uri).inputStream()
            "file" -> File(parsed.path.orEmpty()).inputStream()
            else -> context.contentResolver.openInputStream(parsed) ?: error("Cannot open $uri")
        }
    }
}
