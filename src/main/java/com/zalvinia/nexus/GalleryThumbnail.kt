/*
 * Asks the content resolver for a 300x300 thumbnail and, on any failure or null result, falls back
 * to decodeSampledBitmap with 512.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size

suspend fun loadGalleryThumbnail(context: Context, uri: Uri): Bitmap? = runCatching {
    context.contentResolver.loadThumbnail(uri, Size(300, 300), null)
}.getOrNull() ?: decodeSampledBitmap(context, uri, 512)
