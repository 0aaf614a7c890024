/*
 * Holds the selected item, the loaded list and the paging state that decides whether more can
 * load.
 */
package com.zalvinia.nexus.feed.presentation

data class FeedHomeUiState(
    val selectedItem: FeedHomeItemUi,
    val items: List<FeedHomeItemUi> = listOf(selectedItem),
    val feedSessionId: String = "",
    val pagingMode: FeedHomePagingMode = FeedHomePagingMode.RUNTIME,
    val nextPage: Int = 1,
    val snapshotId: String? = null,
    val nextCursor: String? = null,
    val hasMoreCurrent: Boolean = false,
    val loadMoreCursorInvalidated: Boolean = false
) {
    /**
     * A stored value, it is recomputed on every copy(). SNAPSHOT also needs a non-blank cursor and
     * no invalidation.
     */
    val canLoadMore: Boolean = when (pagingMode) {
        FeedHomePagingMode.SNAPSHOT -> {
            hasMoreCurrent && !nextCursor.isNullOrBlank() && !loadMoreCursorInvalidated
        }

        FeedHomePagingMode.RUNTIME -> hasMoreCurrent
    }
}
