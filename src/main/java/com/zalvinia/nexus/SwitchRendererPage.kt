package com.zalvinia.nexus

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun switchRendererPage(
    pagerState: PagerState,
    targetPage: Int,
    rendererProxySwitching: MutableState<Boolean>,
) {
    try {
        pagerState.animateScrollToPage(targetPage)
    } finally {
        // Keep the switching flag set briefly after the scroll settles.
        delay(350)
        rendererProxySwitching.value = false
    }
}
