package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.zalvinia.nexus.users.domain.model.FollowUser

// Trailing list item that requests the next page whenever the item count changes.
class FollowListLoadMoreItem(
    private val items: List<FollowUser>,
    private val onLoadMore: () -> Unit
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Keying the effect on the size reruns it after each page arrives, and an unchanged count
        // never requests twice.
        val count = items.size
        LaunchedEffect(count) {
            // This also runs on first composition, so an empty list still asks for a page.
            onLoadMore()
        }
    }
}
