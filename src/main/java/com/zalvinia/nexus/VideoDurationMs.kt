/*
 * Reads a video's duration in milliseconds, returning 0 when the file cannot be opened or lacks
 * it.
 */
package com.zalvinia.nexus

import android.media.MediaMetadataRetriever

internal fun videoDurationMs(path: String): Long =
    MediaMetadataRetriever().run {
        val d = runCatching { setDataSource(path); extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L }
            .getOrDefault(0L)
        runCatching { release() }
        d
    }
