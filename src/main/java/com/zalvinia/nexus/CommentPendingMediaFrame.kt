/*
 * Reads the frame at time zero from a pending comment's media file and returns null when setting
 * the source or reading the frame throws.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

internal suspend fun commentPendingMediaFrame(
    media: PendingCommentMedia,
): Bitmap? {
    val retriever = MediaMetadataRetriever()
    val frame =
        try {
            retriever.setDataSource(media.filePath)
            retriever.getFrameAtTime(0L)
        } catch (e: Throwable) {
            runCatching { retriever.release() }
            return null
        }
    // A failing release does not discard the extracted frame
    runCatching { retriever.release() }
    return frame
}
