/*
 * Reads the device gallery and loads thumbnails for it. queryGalleryMedia runs one MediaStore
 * Files query for images and videos on the IO dispatcher and maps each row to a GalleryMedia with
 * a content URI in the image or video collection. rememberGalleryThumbnail turns a URI into a
 * bitmap for composables.
 */
package com.zalvinia.nexus

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's images and videos from MediaStore, newest first. An unreadable store (no access,
 * no provider) gives an empty list.
 */
suspend fun queryGalleryMedia(context: Context): List<GalleryMedia> = withContext(Dispatchers.IO) {
    // The bucket and duration columns are given as raw names and read through getColumnIndex, so a
    // provider without them yields null buckets and zero duration instead of an error.
    val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.DATE_ADDED,
        "bucket_id",
        "bucket_display_name",
        "duration",
    )
    // The two placeholders are bound to the image and video media type codes, which leaves out
    // audio and other files.
    val selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)"
    val args = arrayOf(
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
    )
    val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
    // A failure partway through the cursor throws away the rows already read, because the partly
    // built list is lost with the exception.
    runCatching {
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            args,
            sortOrder,
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val typeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
            val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
            val bucketIdCol = cursor.getColumnIndex("bucket_id")
            val bucketNameCol = cursor.getColumnIndex("bucket_display_name")
            val durationCol = cursor.getColumnIndex("duration")
            buildList {
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idCol)
                    val isVideo = cursor.getInt(typeCol) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    // The Files row id is appended to the image or video collection URI, so
                    // callers get a typed content URI rather than a Files one.
                    val base = if (isVideo) {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    // A GIF is detected by an exact MIME match, and durationMs is 0 for images or
                    // when the duration column is absent.
                    add(
                        GalleryMedia(
                            uri = ContentUris.withAppendedId(base, id),
                            isVideo = isVideo,
                            dateAdded = cursor.getLong(dateCol),
                            bucketId = if (bucketIdCol >= 0) cursor.getString(bucketIdCol) else null,
                            bucketName = if (bucketNameCol >= 0) cursor.getString(bucketNameCol) else null,
                            isGif = cursor.getString(mimeCol) == "image/gif",
                            durationMs = if (durationCol >= 0 && isVideo) cursor.getLong(durationCol) else 0L,
                        ),
                    )
                }
            }
        }
    }.getOrNull().orEmpty()
}

/** A small thumbnail of the image or video behind [uri], loaded off the main thread; null until then or on failure. */
@Composable
fun rememberGalleryThumbnail(uri: Uri): Bitmap? {
    val context = LocalContext.current
    // When uri changes, the producer runs again; the previous bitmap stays in the state until the
    // new load finishes, and leaving composition cancels the load.
    val bitmap by produceState<Bitmap?>(initialValue = null, uri) {
        value = withContext(Dispatchers.IO) { loadGalleryThumbnail(context, uri) }
    }
    return bitmap
}
