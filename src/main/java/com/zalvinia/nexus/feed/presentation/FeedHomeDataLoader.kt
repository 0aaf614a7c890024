/*
 * Loads home-feed pages and turns them into FeedHomeUiState values that use one of two paging
 * modes. loadFirstPage tries to create a snapshot first when that use case is present. It falls
 * back to page-numbered runtime fetching only when the snapshot call fails with an "endpoint
 * unavailable" status, and any other snapshot failure becomes Failed. The chosen mode is stored in
 * the state, and loadNextPage dispatches on it, so later pages follow the mode recorded at first
 * load. Every batch goes through toHomeItems and is merged by a stable key, which drops duplicates
 * across pages and keeps the selected item when it is still present.
 */
package com.zalvinia.nexus.feed.presentation

import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedItem
import com.zalvinia.nexus.feed.domain.model.FeedItemPage
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.usecase.CreateFeedSnapshotUseCase
import com.zalvinia.nexus.feed.domain.usecase.FetchFeedItemsUseCase
import com.zalvinia.nexus.feed.domain.usecase.FetchFeedSnapshotPageUseCase
import java.util.UUID
import retrofit2.HttpException

/**
 * Both snapshot use cases are optional. Without createFeedSnapshot, the first load goes straight
 * to runtime paging. Without fetchFeedSnapshotPage, snapshot load-more returns NotNeeded.
 */
class FeedHomeDataLoader(
    private val fetchFeedItems: FetchFeedItemsUseCase,
    private val createFeedSnapshot: CreateFeedSnapshotUseCase? = null,
    private val fetchFeedSnapshotPage: FetchFeedSnapshotPageUseCase? = null,
) {
    /**
     * Fetches a single runtime page without touching any UiState. It reports the server's page and
     * hasMore values, and a failure carries only the error message.
     */
    suspend fun loadPage(
        page: Int,
        currentUserId: String? = null,
    ): FeedHomePageResult {
        return when (val result = fetchFeedItems(page = page, limit = DEFAULT_LIMIT)) {
            is AppResult.Success -> FeedHomePageResult.Success(
                items = result.value.list.toHomeItems(currentUserId),
                page = result.value.pagination.page,
                hasMore = result.value.pagination.hasMore,
            )
            is AppResult.Failure -> FeedHomePageResult.Failure(result.error.message)
        }
    }

    suspend fun loadFirstPage(
        currentUserId: String? = null,
        fallback: FeedHomeItemUi = FeedHomeItemUi.placeholder,
    ): FeedHomeLoadResult {
        // One session id is generated per first load and is shared by whichever Loaded, Empty or
        // Failed state this call returns.
        val feedSessionId = UUID.randomUUID().toString()
        // Copied to a local so the nullable property can be null-checked and invoked.
        val useFeedSnapshot = createFeedSnapshot
        if (useFeedSnapshot != null) {
            when (val result = useFeedSnapshot(limit = DEFAULT_LIMIT)) {
                is AppResult.Success -> return result.value.toFirstPageResult(
                    currentUserId = currentUserId,
                    fallback = fallback,
                    feedSessionId = feedSessionId,
                )
                is AppResult.Failure -> {
                    // Only a missing snapshot endpoint falls through to runtime paging.
                    if (!result.error.isSnapshotEndpointUnavailable()) {
                        // A snapshot failure that is not "unavailable" stops here. The state shows
                        // the fallback as both the selection and the only item, and no snapshot id
                        // or cursor is stored.
                        return FeedHomeLoadResult.Failed(
                            state = FeedHomeUiState(fallback, listOf(fallback), feedSessionId),
                            message = result.error.message,
                        )
                    }
                }
            }
        }

        // Reached when there is no snapshot use case, or when snapshot creation failed with one of
        // the "unavailable" statuses.
        return loadRuntimeFirstPage(
            currentUserId = currentUserId,
            fallback = fallback,
            feedSessionId = feedSessionId,
        )
    }

    /**
     * Delegates unchanged to loadFirstPage, so both calls produce the same result.
     */
    suspend fun loadFirstItem(
        currentUserId: String? = null,
        fallback: FeedHomeItemUi = FeedHomeItemUi.placeholder,
    ): FeedHomeLoadResult {
        return loadFirstPage(
            currentUserId = currentUserId,
            fallback = fallback
        )
    }

    suspend fun loadNextPage(
        currentState: FeedHomeUiState,
        currentUserId: String? = null,
    ): FeedHomeLoadMoreResult {
        // When the state says no more pages may be loaded, it is returned as is and no request is
        // made.
        if (!currentState.canLoadMore) {
            return FeedHomeLoadMoreResult.NotNeeded(currentState)
        }

        return when (currentState.pagingMode) {
            FeedHomePagingMode.SNAPSHOT -> loadNextSnapshotPage(currentState, currentUserId)
            FeedHomePagingMode.RUNTIME -> loadNextRuntimePage(currentState, currentUserId)
        }
    }

    private suspend fun loadRuntimeFirstPage(
        currentUserId: String?,
        fallback: FeedHomeItemUi,
        feedSessionId: String,
    ): FeedHomeLoadResult {
        // Runtime first load always asks for page 1.
        val result = fetchFeedItems(page = 1, limit = DEFAULT_LIMIT)
        return when (result) {
            is AppResult.Success -> {
                val items = result.value.list.toHomeItems(currentUserId)
                // The first mapped item becomes the selection. An empty list yields Empty with the
                // fallback, nextPage 1 and hasMoreCurrent false, so a later load would start from
                // the first page again.
                when (val selected = items.firstOrNull()) {
                    null -> FeedHomeLoadResult.Empty(
                        state = FeedHomeUiState(
                            selectedItem = fallback,
                            items = listOf(fallback),
                            feedSessionId = feedSessionId,
                            pagingMode = FeedHomePagingMode.RUNTIME,
                            nextPage = 1,
                            hasMoreCurrent = false,
                        )
                    )
                    else -> FeedHomeLoadResult.Loaded(
                        result.value.toRuntimeState(
                            items = items,
                            selectedItem = selected,
                            feedSessionId = feedSessionId,
                        )
                    )
                }
            }
            is AppResult.Failure -> FeedHomeLoadResult.Failed(
                state = FeedHomeUiState(
                    selectedItem = fallback,
                    items = listOf(fallback),
                    feedSessionId = feedSessionId,
                    pagingMode = FeedHomePagingMode.RUNTIME,
                ),
                message = result.error.message,
            )
        }
    }

    private suspend fun loadNextSnapshotPage(
        currentState: FeedHomeUiState,
        currentUserId: String?,
    ): FeedHomeLoadMoreResult {
        // A missing or blank snapshot id or cursor, or an absent page use case, each return
        // NotNeeded with the state unchanged and make no call.
        val snapshotId = currentState.snapshotId?.takeIf { it.isNotBlank() }
            ?: return FeedHomeLoadMoreResult.NotNeeded(currentState)
        val cursor = currentState.nextCursor?.takeIf { it.isNotBlank() }
            ?: return FeedHomeLoadMoreResult.NotNeeded(currentState)
        val useFetchSnapshotPage = fetchFeedSnapshotPage
            ?: return FeedHomeLoadMoreResult.NotNeeded(currentState)

        // On failure, loadMoreCursorInvalidated is sticky. A 403 sets it to true, and a later 500
        // leaves it true because of the OR with the old value.
        return when (val result = useFetchSnapshotPage(snapshotId = snapshotId, cursor = cursor)) {
            is AppResult.Success -> FeedHomeLoadMoreResult.Loaded(
                state = result.value.toNextSnapshotState(
                    currentState = currentState,
                    currentUserId = currentUserId,
                ),
            )
            is AppResult.Failure -> FeedHomeLoadMoreResult.Failed(
                state = currentState.copy(
                    loadMoreCursorInvalidated = currentState.loadMoreCursorInvalidated || result.error.isUnrecoverableSnapshotLoadMoreError(),
                ),
                message = result.error.message,
            )
        }
    }

    private suspend fun loadNextRuntimePage(
        currentState: FeedHomeUiState,
        currentUserId: String?,
    ): FeedHomeLoadMoreResult {
        // On failure the state is returned unchanged, so nextPage is not advanced and a retry
        // requests the same page.
        return when (val result = fetchFeedItems(page = currentState.nextPage, limit = DEFAULT_LIMIT)) {
            is AppResult.Success -> FeedHomeLoadMoreResult.Loaded(
                state = result.value.toNextRuntimeState(currentState, currentUserId),
            )
            is AppResult.Failure -> FeedHomeLoadMoreResult.Failed(
                state = currentState,
                message = result.error.message,
            )
        }
    }

    private fun FeedSnapshotPage.toFirstPageResult(
        currentUserId: String?,
        fallback: FeedHomeItemUi,
        feedSessionId: String,
    ): FeedHomeLoadResult {
        // The snapshot id, cursor and hasMoreCurrent are kept even when the first page is empty,
        // so paging can continue from the cursor.
        val items = list.toHomeItems(currentUserId)
        val selected = items.firstOrNull()
        if (selected == null) {
            return FeedHomeLoadResult.Empty(
                state = FeedHomeUiState(
                    selectedItem = fallback,
                    items = listOf(fallback),
                    feedSessionId = feedSessionId,
                    pagingMode = FeedHomePagingMode.SNAPSHOT,
                    snapshotId = snapshotId,
                    nextCursor = nextCursor,
                    hasMoreCurrent = hasMoreCurrent,
                )
            )
        }
        return FeedHomeLoadResult.Loaded(
            state = FeedHomeUiState(
                selectedItem = selected,
                items = items,
                feedSessionId = feedSessionId,
                pagingMode = FeedHomePagingMode.SNAPSHOT,
                snapshotId = snapshotId,
                nextCursor = nextCursor,
                hasMoreCurrent = hasMoreCurrent,
            )
        )
    }

    private fun FeedSnapshotPage.toNextSnapshotState(
        currentState: FeedHomeUiState,
        currentUserId: String?,
    ): FeedHomeUiState {
        val incomingItems = list.toHomeItems(currentUserId)
        // When the server reports a recreated snapshot, items are replaced rather than merged. A
        // new session id is issued and the invalidation flag is cleared. An empty incoming batch
        // keeps the old items and selection.
        if (snapshotRecreated) {
            val selected = incomingItems.firstOrNull() ?: currentState.selectedItem
            return currentState.copy(
                selectedItem = selected,
                items = incomingItems.ifEmpty { currentState.items },
                feedSessionId = UUID.randomUUID().toString(),
                snapshotId = snapshotId,
                nextCursor = nextCursor,
                hasMoreCurrent = hasMoreCurrent,
                loadMoreCursorInvalidated = false,
            )
        }

        // The selection is kept if its key survives the merge, otherwise the first merged item is
        // used. The old selection remains only when the merged list is empty. The session id and
        // snapshot id stay unchanged here.
        val mergedItems = currentState.items.appendDeduped(incomingItems)
        val selected = currentState.selectedItem
            ?.takeIf { selected ->
                mergedItems.any { it.getStableFeedKey() == selected.getStableFeedKey() }
            }
            ?: mergedItems.firstOrNull()
            ?: currentState.selectedItem
        return currentState.copy(
            selectedItem = selected,
            items = mergedItems,
            nextCursor = nextCursor,
            hasMoreCurrent = hasMoreCurrent,
        )
    }

    private fun FeedItemPage.toRuntimeState(
        items: List<FeedHomeItemUi>,
        selectedItem: FeedHomeItemUi,
        feedSessionId: String,
    ): FeedHomeUiState {
        // nextPage is derived from the server's page, not from the request: server page 3 gives
        // nextPage 4.
        return FeedHomeUiState(
            selectedItem = selectedItem,
            items = items,
            feedSessionId = feedSessionId,
            pagingMode = FeedHomePagingMode.RUNTIME,
            nextPage = pagination.page + 1,
            hasMoreCurrent = pagination.hasMoreCurrent,
        )
    }

    private fun FeedItemPage.toNextRuntimeState(
        currentState: FeedHomeUiState,
        currentUserId: String?,
    ): FeedHomeUiState {
        // Follows the same merge and selection rules as the snapshot path. nextPage again comes
        // from the reported page rather than from currentState.nextPage.
        val incomingItems = list.toHomeItems(currentUserId)
        val mergedItems = currentState.items.appendDeduped(incomingItems)
        val selected = currentState.selectedItem
            ?.takeIf { selected ->
                mergedItems.any { it.getStableFeedKey() == selected.getStableFeedKey() }
            }
            ?: mergedItems.firstOrNull()
            ?: currentState.selectedItem
        return currentState.copy(
            selectedItem = selected,
            items = mergedItems,
            nextPage = pagination.page + 1,
            hasMoreCurrent = pagination.hasMoreCurrent,
        )
    }

    private fun List<FeedItem>.toHomeItems(currentUserId: String?): List<FeedHomeItemUi> {
        // distinctBy keeps the first occurrence of each key within one batch, preserving order.
        return map { item -> item.toHomeItemUi(currentUserId) }
            .distinctBy { item -> item.getStableFeedKey() }
    }

    private fun List<FeedHomeItemUi>.appendDeduped(incomingItems: List<FeedHomeItemUi>): List<FeedHomeItemUi> {
        // seen is seeded with the existing keys, and add returns false for a key already present,
        // which filters repeats against both the list and earlier incoming items. For existing [a,
        // b] and incoming [b, c, c], the result is [a, b, c].
        val seen = mapTo(mutableSetOf()) { item -> item.getStableFeedKey() }
        return plus(incomingItems.filter { item -> seen.add(item.getStableFeedKey()) })
    }

    private fun FeedHomeItemUi.getStableFeedKey(): String {
        // The prefix separates ads from content, so an ad and a content item with the same gameId
        // do not collide. Ads prefer adId, and both kinds then fall back through gameId, htmlUrl
        // and title.
        return if (isAd) {
            "ad:${adId ?: gameId ?: htmlUrl ?: title}"
        } else {
            "content:${gameId ?: htmlUrl ?: title}"
        }
    }

    private fun AppError.httpStatusCode(): Int? {
        // The error's code string is parsed first. If it is absent or not numeric, an
        // HttpException cause supplies the status. Otherwise the result is null, which matches
        // none of the status sets.
        return code?.toIntOrNull()
            ?: (cause as? HttpException)?.code()
    }

    private fun AppError.isSnapshotEndpointUnavailable(): Boolean {
        // Only these statuses let snapshot creation fall through to runtime paging.
        return httpStatusCode() in setOf(404, 405, 410, 501, 503)
    }

    private fun AppError.isUnrecoverableSnapshotLoadMoreError(): Boolean {
        // Statuses 400 and 403 mark the load-more cursor as invalidated.
        return httpStatusCode() in setOf(400, 403)
    }

    private companion object {
        /**
         * Page size for runtime fetches and snapshot creation. Snapshot page fetches pass only the
         * id and cursor.
         */
        const val DEFAULT_LIMIT = 20
    }
}
