/*
 * Replaces the pager fling with a spring to one chosen page when the gesture began in the renderer
 * area, using FeedPagingCommitPolicy to choose that page. Other flings go to the default behavior.
 * The renderer flag is cleared once such a fling finishes or fails.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState

import kotlin.math.abs

/** Commits feed pages from renderer gesture state and owns the finite animation scrolling. */
internal class FeedPagingFlingBehavior(
        private val pagerState: PagerState,
        private val density: Float,
        private val gestureOriginState: FeedPagingGestureOriginState,
        private val defaultFlingBehavior: TargetedFlingBehavior,
) : TargetedFlingBehavior {
    override suspend fun ScrollScope.performFling(
            initialVelocity: Float,
            onRemainingDistanceUpdated: (Float) -> Unit,
    ): Float {
        if (!gestureOriginState.shouldUseRendererCommit()) {
            return with(defaultFlingBehavior) { performFling(initialVelocity, onRemainingDistanceUpdated) }
        }
        val pageSize = pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing
        val pageCount = pagerState.pageCount
        try {
            // With no laid-out page size or no pages, the velocity is returned unused, and the
            // finally block still clears the flag.
            if (pageSize <= 0 || pageCount <= 0) return initialVelocity

            val startPage = pagerState.settledPage.coerceIn(0, pageCount - 1)
            // Negated so that a drag from page 2 to position 2.3 reads as +0.3, toward later
            // pages.
            val startDeltaPages = -pagerState.getOffsetDistanceInPages(startPage)
            val target = FeedPagingCommitPolicy.targetPage(
                    startPage = startPage,
                    offsetDeltaPages = startDeltaPages,
                    velocityPxPerSecond = initialVelocity,
                    density = density,
                    itemCount = pageCount,
            )
            // Pixels left to reach the target; with 1000 px pages, a position of 2.3 and target
            // page 3, this gives 700.
            val targetDistance = pageSize * pagerState.getOffsetDistanceInPages(target)
            // Half a pixel or less counts as arrived, so no animation runs.
            if (abs(targetDistance) <= 0.5f) {
                onRemainingDistanceUpdated(0f)
                return 0f
            }

            // Tracks the pixels actually consumed, so any shortfall from scrollBy is added to the
            // next delta.
            var previousValue = 0f
            onRemainingDistanceUpdated(targetDistance)
            animate(
                    initialValue = 0f,
                    targetValue = targetDistance,
                    initialVelocity = initialVelocity,
                    animationSpec = spring(stiffness = Spring.StiffnessMediumLow),
            ) { value, _ ->
                val delta = value - previousValue
                val consumed = scrollBy(delta)
                previousValue += consumed
                onRemainingDistanceUpdated(targetDistance - previousValue)
            }
            onRemainingDistanceUpdated(0f)
            return 0f
        } finally {
            // Clearing in finally, which also runs on cancellation, stops a stale renderer touch
            // from steering a later fling.
            gestureOriginState.clearRendererCommit()
        }
    }
}
