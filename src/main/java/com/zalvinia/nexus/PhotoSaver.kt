package com.zalvinia.nexus

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Saves an image or a video, read from [url] (http, content or file), into the device's media
 * collection through MediaStore, so it shows in the gallery. Each call answers whether the file
 * was written.
 */
object PhotoSaver {
    suspend fun saveImage(context: Context, url: String): Boolean =
        save(context, url, video = false)

    suspend fun saveVideo(context: Context, url: String): Boolean =
        save(context, url, video = true)

    private suspend fun save(context: Context, url: String, video: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                val bytes = readUrlBytes(context, url)
                val extension = extensionOf(url) ?: if (video) "mp4" else "jpg"
                val mimeType = mimeTypeOf(extension, video)
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "catnips_${System.currentTimeMillis()}.$extension")
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES,
                        )
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                }
                val collection: Uri =
                    if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val resolver = context.contentResolver
                val target = resolver.insert(collection, values) ?: return@runCatching false
                try {
                    val stream = resolver.openOutputStream(target) ?: error("cannot open $target")
                    stream.use { it.write(bytes) }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        resolver.update(target, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
                    }
                    true
                } catch (t: Throwable) {
                    resolver.delete(target, null, null)
                    throw t
                }
            }.getOrDefault(false)
        }

    private fun extensionOf(url: String): String? =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
            .lowercase(Locale.ROOT)
            .takeIf { it.isNotEmpty() && it.length <= 4 && it.all(Char::isLetterOrDigit) }

    private fun mimeTypeOf(extension: String, video: Boolean): String = when (extension) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "jpg", "jpeg" -> "image/jpeg"
        "mov" -> "video/quicktime"
        "webm" -> "video/webm"
        "mp4", "m4v" -> "video/mp4"
        else -> if (video) "video/mp4" else "image/jpeg"
    }
}

/** Batch download from manage mode: the same path as saving a single asset to Photos. */
suspend fun downloadAsset(asset: UserAsset, context: Context) = saveAssetToPhotos(asset, context)

/** Download from the image viewer. */
suspend fun saveImageAsset(context: Context, asset: UserAsset) = saveAssetToPhotos(asset, context)

/** Download from the video viewer, which only knows the video's url. */
suspend fun saveVideoAsset(context: Context, url: String) {
    val ok = PhotoSaver.saveVideo(context, url)
    val text = if (ok) AppStrings.PhotoPicker.savedToPhotos.get(context) else AppStrings.PhotoPicker.downloadOrSaveFailed.get(context)
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
