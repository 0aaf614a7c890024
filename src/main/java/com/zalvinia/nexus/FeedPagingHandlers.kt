/*
 * Supplies the feed pager's two hooks: a remembered callback that lets a page's renderer ask to
 * move one page back or forward, and a fling behavior that snaps at most one page and is wrapped
 * with the gesture origin state. The callback and its in-progress flag share one coroutine scope,
 * so only one animated switch runs at a time.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.launch

/**
 * Returns a callback that takes a page and a direction and animates the pager one step from that
 * page.
 */
@Composable
fun rememberFeedRendererPageSwitchHandler(
    pagerState: PagerState,
    pageCount: Int
): (Int, FeedRendererPageSwitchDirection) -> Unit {
    val pageSwitchScope = rememberCoroutineScope()
    // Keyed on pagerState so that a new pager starts with no switch in progress.
    val pageSwitchInProgress = remember(pagerState) { mutableStateOf(false) }

    return remember(pagerState, pageCount, pageSwitchScope, pageSwitchInProgress) {
        { index: Int, direction: FeedRendererPageSwitchDirection ->
            if (!pageSwitchInProgress.value && index == pagerState.currentPage) {
                val targetPage = when (direction) {
                    FeedRendererPageSwitchDirection.Previous -> index - 1
                    FeedRendererPageSwitchDirection.Next -> index + 1
                }
                // Out-of-range targets are dropped silently; on page 0, Previous and, on the last
                // page, Next do nothing. With pageCount 0 every target is out of range.
                if (targetPage in 0 until pageCount) {
                    pageSwitchInProgress.value = true
                    pageSwitchScope.launch {
                        try {
                            pagerState.animateScrollToPage(targetPage)
                        } finally {
                            pageSwitchInProgress.value = false
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun rememberFeedPagingFlingBehavior(
    pagerState: PagerState,
    gestureOriginState: FeedPagingGestureOriginState,
): TargetedFlingBehavior {
    val density = LocalDensity.current.density
    // atMost(1) limits a fling to the neighbouring page, matching the one-step switches of the
    // handler above.
    val baseFlingBehavior = PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = PagerSnapDistance.atMost(1)
    )

    // Rebuilt when density changes, since the fling behavior receives it as a plain value and
    // would otherwise keep the old one.
    return remember(
        pagerState,
        gestureOriginState,
        baseFlingBehavior,
        density
    ) {
        FeedPagingFlingBehavior(
            pagerState,
            density,
            gestureOriginState,
            baseFlingBehavior
        )
    }
}
