/*
 * Outcome of fetching one page: the items with their page number and a more-pages flag, or a
 * failure with an optional message.
 */
package com.zalvinia.nexus.feed.presentation

sealed interface FeedHomePageResult {
    data class Success(
        val items: List<FeedHomeItemUi>,
        val page: Int,
        val hasMore: Boolean,
    ) : FeedHomePageResult

    data class Failure(
        val message: String?,
    ) : FeedHomePageResult
}
