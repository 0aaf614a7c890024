/*
 * Models the outcomes of an initial feed load, keeping an empty result separate from success and
 * failure, with each variant carrying the resulting UI state.
 */
package com.zalvinia.nexus.feed.presentation

sealed interface FeedHomeLoadResult {
    val state: FeedHomeUiState

    data class Loaded(
        override val state: FeedHomeUiState,
    ) : FeedHomeLoadResult

    data class Empty(
        override val state: FeedHomeUiState,
    ) : FeedHomeLoadResult

    data class Failed(
        override val state: FeedHomeUiState,
        val message: String?,
    ) : FeedHomeLoadResult
}
