/*
 * Stores uptime stamps of a touch in the renderer area so that a fling can tell whether to use the
 * renderer commit path.
 */
package com.zalvinia.nexus

import android.os.SystemClock

/** Captures whether a paging fling began from the renderer hit area. */
class FeedPagingGestureOriginState {
    private var rendererTouchStartedAt: Long = 0L
    private var rendererTouchFinishedAt: Long = 0L

    fun noteRendererTouchStarted() {
        rendererTouchStartedAt = SystemClock.uptimeMillis()
        rendererTouchFinishedAt = 0L
    }

    /**
     * An ineligible finish drops the whole touch, not just the finish time.
     */
    fun noteRendererTouchFinished(eligibleForRendererCommit: Boolean) {
        if (eligibleForRendererCommit) {
            rendererTouchFinishedAt = SystemClock.uptimeMillis()
        } else {
            clearRendererCommit()
        }
    }

    /**
     * True while the touch is down, then for 250 ms after an eligible finish: a touch finished at
     * 1000 gives true at 1200 and false at 1300. A stamp of zero means unset.
     */
    fun shouldUseRendererCommit(now: Long = SystemClock.uptimeMillis()): Boolean {
        if (rendererTouchStartedAt <= 0L) return false
        if (rendererTouchFinishedAt <= 0L) return true
        return now - rendererTouchFinishedAt <= RENDERER_COMMIT_GRACE_MS
    }

    fun clearRendererCommit() {
        rendererTouchStartedAt = 0L
        rendererTouchFinishedAt = 0L
    }

    private companion object {
        const val RENDERER_COMMIT_GRACE_MS = 250L
    }
}
