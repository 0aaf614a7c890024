/*
 * Streams the browse scroll offset as a fraction of fadePx, clamped to 0–1, into the callback, and
 * suspends until the collecting coroutine is cancelled.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow

private suspend fun collectBrowseScrollProgress(
    browseScroll: ScrollState,
    fadePx: Float,
    onBrowseScrollProgress: (Float) -> Unit
) {
    // For example, a scroll of 50 with fadePx 200 gives 0.25, and a scroll of 300 is clamped to 1.
    snapshotFlow { (browseScroll.value / fadePx).coerceIn(0f, 1f) }
        .collect(BrowseScrollProgressCollector(onBrowseScrollProgress))
}
