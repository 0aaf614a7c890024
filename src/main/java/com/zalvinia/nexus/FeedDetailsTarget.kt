/*
 * Holds feed items, the index to open first, and a paged-title flag that is off by default.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

data class FeedDetailsTarget(
        val items: List<FeedHomeItemUi>,
        val initialIndex: Int,
        val showPagedTitle: Boolean = false,
)
