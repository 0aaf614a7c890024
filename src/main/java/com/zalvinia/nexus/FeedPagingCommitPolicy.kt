/*
 * Chooses the page a feed swipe settles on from the drag distance and the release velocity, moving
 * at most one page from the start page.
 */
package com.zalvinia.nexus

import kotlin.math.abs

/** Owns the paging commit rule independently from Pager internals. */
internal object FeedPagingCommitPolicy {
    fun targetPage(
            startPage: Int,
            offsetDeltaPages: Float,
            velocityPxPerSecond: Float,
            density: Float,
            itemCount: Int,
    ): Int {
        if (itemCount <= 0) return 0
        val distance = abs(offsetDeltaPages)
        val flickVelocity = FLICK_VELOCITY_DP_PER_SECOND * density
        // A fast release against the drag direction cancels the move: at density 2 the threshold
        // is 1700 px/s, so a 0.5-page drag released at -2000 px/s stays put.
        val questionableVelocity = distance > 0f && abs(velocityPxPerSecond) >= flickVelocity && offsetDeltaPages * velocityPxPerSecond < 0f
        var page = startPage
        if (!questionableVelocity && distance >= PAGE_FRACTION) {
            page += if (offsetDeltaPages > 0f) 1 else -1
        } else if (!questionableVelocity && distance >= FLICK_MINIMUM_PAGE_FRACTION && abs(velocityPxPerSecond) >= flickVelocity) {
            page += if (velocityPxPerSecond > 0f) 1 else -1
        }
        return page.coerceIn(0, itemCount - 1)
    }

    private const val PAGE_FRACTION = 0.34f
    private const val FLICK_MINIMUM_PAGE_FRACTION = 0.16f
    private const val FLICK_VELOCITY_DP_PER_SECOND = 850f
}
