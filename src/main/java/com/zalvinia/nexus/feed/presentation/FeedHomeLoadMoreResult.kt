/*
 * Models the three outcomes of loading more feed items, and every variant exposes the resulting UI
 * state through the shared property.
 */
package com.zalvinia.nexus.feed.presentation

sealed interface FeedHomeLoadMoreResult {
    val state: FeedHomeUiState

    data class NotNeeded(
        override val state: FeedHomeUiState,
    ) : FeedHomeLoadMoreResult

    data class Loaded(
        override val state: FeedHomeUiState,
    ) : FeedHomeLoadMoreResult

    data class Failed(
        override val state: FeedHomeUiState,
        val message: String?,
    ) : FeedHomeLoadMoreResult
}
