/*
 * Passes the cutout URL to loadEditorBitmap and returns its nullable bitmap.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap

suspend fun loadCutoutBackground(
    context: Context,
    cutoutUrl: String,
): Bitmap? = loadEditorBitmap(
    context,
    cutoutUrl,
)
