/*
 * Grabs one bitmap from a media URL near a millisecond position, returning null if any step
 * throws.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

private suspend fun extractFrame(headMs: Long, currentUrl: String): Bitmap? {
    val retriever = MediaMetadataRetriever()
    val frame = runCatching {
        retriever.setDataSource(currentUrl, HashMap())
        // Milliseconds are multiplied by 1000 into microseconds; the closest sync frame may differ
        // from headMs.
        retriever.getFrameAtTime(
            headMs * 1000,
            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
        )
    }.getOrNull()
    runCatching { retriever.release() }
    return frame
}
