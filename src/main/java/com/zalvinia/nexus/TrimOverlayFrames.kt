/*
 * Builds timeline thumbnails from a video, keeping whichever frames decoded before any failure,
 * then releases the retriever.
 */
package com.zalvinia.nexus

import android.media.MediaMetadataRetriever
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

// Samples 16 evenly spaced frames across the video for the trim timeline.
internal fun trimOverlayFrames(srcPath: String): List<ImageBitmap> =
    MediaMetadataRetriever().run {
        val out = mutableListOf<ImageBitmap>()
        runCatching {
            setDataSource(srcPath)
            // A missing or unparsable duration becomes 0, so every request targets time zero.
            val dur = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            // Times are microseconds: for 10,000 ms, i=4 gives 10,000*1000*4/16 = 2,500,000.
            repeat(16) { i ->
                val ts = dur * 1000 * i / 16
                val bmp = getFrameAtTime(ts,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (bmp != null) out += bmp.asImageBitmap()
            }
        }
        runCatching { release() }
        out
    }
