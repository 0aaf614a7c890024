/*
 * Pairs an action's raw count with its display text and is unselected by default.
 */
package com.zalvinia.nexus.feed.presentation

data class FeedHomeMetricActionUi(
    val type: FeedHomeActionType,
    val count: Int,
    val countText: String,
    val isSelected: Boolean = false,
)
