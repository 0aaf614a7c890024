/*
 * Bakes one 720 by 1280 outro frame at the given t, with no source bitmap and a fixed user tag.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap

internal class OutroBakeTask(
    private val context: Context,
    private val t: Float,
) {
    suspend operator fun invoke(): Bitmap = bakeOutroFrame(context, srcBitmap = null, width = 720, height = 1280, userTag = "@catnip", t = t)
}
