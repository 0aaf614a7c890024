/*
 * Holds the home screen's combined state and moves it through feed refreshes, page loads and
 * inserts at the head of the feed. At construction it reads a pinned cold-start item from the
 * optional cache and shows it as the selected feed item before any load has run. The first refresh
 * that returns Loaded or Empty puts that item at the head of the remote list and then drops it, so
 * later refreshes use the remote list as it comes. Each load sets its loading flag, calls
 * onStateChanged, awaits the loader, then calls onStateChanged again with the result.
 */
package com.zalvinia.nexus.home.presentation

import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.presentation.FeedColdStartCache
import com.zalvinia.nexus.feed.presentation.FeedHomeDataLoader
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedHomeLoadMoreResult
import com.zalvinia.nexus.feed.presentation.FeedHomeLoadResult
import com.zalvinia.nexus.feed.presentation.FeedHomeUiState
import com.zalvinia.nexus.feed.presentation.coldStartCandidate
import com.zalvinia.nexus.feed.presentation.headInsertPublished

class HomeScreenStateController(
    private val feedLoader: FeedHomeDataLoader,
    initialHomeState: HomeUiState = HomeUiState(),
    private val coldStartCache: FeedColdStartCache? = null
) {
    /**
     * Read once at construction, and null when there is no cache or it yields nothing; a Failed
     * refresh keeps it so the next refresh can still pin it.
     */
    private var coldStartPinnedItem: FeedHomeItemUi? = coldStartCache?.read()
    private var homeState: HomeUiState = initialHomeState

    var state: HomeScreenUiState = HomeScreenUiState.from(
        homeState = initialHomeState,
        feedState = FeedHomeUiState(selectedItem = coldStartPinnedItem ?: FeedHomeItemUi.placeholder)
    )
        private set

    fun applyHomeState(nextHomeState: HomeUiState) {
        homeState = nextHomeState
        state = state.copy(tabBar = HomeTabBarUiState.from(nextHomeState))
    }

    fun applyFeedState(nextFeed: FeedHomeUiState) {
        state = state.copy(feed = nextFeed)
    }

    /**
     * The tick goes up by one on every insert, so two inserts in a row still give two different
     * states even if the feeds compare equal.
     */
    fun headInsertPublished(item: FeedHomeItemUi) {
        val nextFeed = state.feed.headInsertPublished(item)
        state = state.copy(feed = nextFeed, feedJumpTopTick = state.feedJumpTopTick + 1)
    }

    // Puts the cached cold-start item first and drops unknown items and its duplicates from the remote list.
    private fun mergeColdStartPinned(remoteFeed: FeedHomeUiState): FeedHomeUiState {
        // With no pinned item, or one without a gameId, there is nothing to match, so the remote
        // feed is returned unfiltered.
        val pinned = coldStartPinnedItem ?: return remoteFeed
        val pinnedId = pinned.gameId ?: return remoteFeed
        // Example: pinned gameId 7 with remote items [3, 7, UNKNOWN 9] gives [pinned, 3].
        val rest = remoteFeed.items.filter { item ->
            item.itemType != FeedItemType.UNKNOWN && item.gameId != pinnedId
        }
        return remoteFeed.copy(
            selectedItem = pinned,
            items = listOf(pinned) + rest
        )
    }

    suspend fun refreshFeed(
        currentUserId: String? = null,
        onStateChanged: (HomeScreenUiState) -> Unit = {}
    ) {
        // Read before the loading state is set and passed to the loader with the user id.
        val preservedItem = state.feed.selectedItem
        // Also clears the load-more flag and both messages, so only the refresh shows as running.
        state = state.copy(
            isFeedLoading = true,
            isFeedLoadingMore = false,
            feedErrorMessage = null,
            feedLoadMoreErrorMessage = null
        )
        onStateChanged(state)

        when (val result = feedLoader.loadFirstPage(currentUserId, preservedItem)) {
            is FeedHomeLoadResult.Loaded -> {
                // The cache candidate comes from the unmerged remote items, not from the merged
                // list.
                result.state.items.coldStartCandidate()?.let { coldStartCache?.save(it) }
                val merged = mergeColdStartPinned(result.state)
                // Cleared after the merge, so the pin applies to this one refresh only.
                coldStartPinnedItem = null
                state = state.copy(
                    feed = merged,
                    isFeedLoading = false,
                    isFeedLoadingMore = false,
                    feedErrorMessage = null,
                    feedLoadMoreErrorMessage = null
                )
            }

            is FeedHomeLoadResult.Empty -> {
                result.state.items.coldStartCandidate()?.let { coldStartCache?.save(it) }
                val merged = mergeColdStartPinned(result.state)
                coldStartPinnedItem = null
                state = state.copy(
                    feed = merged,
                    isFeedLoading = false,
                    isFeedLoadingMore = false,
                    feedErrorMessage = null,
                    feedLoadMoreErrorMessage = null
                )
            }

            is FeedHomeLoadResult.Failed -> {
                // A failure takes the loader's feed without the pin, and feedLoadMoreErrorMessage
                // keeps the null set at the start.
                state = state.copy(
                    feed = result.state,
                    isFeedLoading = false,
                    isFeedLoadingMore = false,
                    feedErrorMessage = result.message
                )
            }
        }
        onStateChanged(state)
    }

    suspend fun loadMoreFeed(
        currentUserId: String? = null,
        onStateChanged: (HomeScreenUiState) -> Unit = {}
    ) {
        // Returns without calling onStateChanged while a refresh or another page load is running,
        // or when the feed reports no further pages.
        if (state.isFeedLoading || state.isFeedLoadingMore || !state.feed.canLoadMore) return

        state = state.copy(isFeedLoadingMore = true, feedLoadMoreErrorMessage = null)
        onStateChanged(state)

        when (val result = feedLoader.loadNextPage(state.feed, currentUserId)) {
            is FeedHomeLoadMoreResult.Loaded -> {
                state = state.copy(
                    feed = result.state,
                    isFeedLoadingMore = false,
                    feedLoadMoreErrorMessage = null
                )
            }

            is FeedHomeLoadMoreResult.NotNeeded -> {
                // Handled like Loaded: the loader's feed is taken as it is and the load-more flag
                // is cleared.
                state = state.copy(
                    feed = result.state,
                    isFeedLoadingMore = false,
                    feedLoadMoreErrorMessage = null
                )
            }

            is FeedHomeLoadMoreResult.Failed -> {
                // The error goes to the load-more message, and feedErrorMessage and isFeedLoading
                // are not changed.
                state = state.copy(
                    feed = result.state,
                    isFeedLoadingMore = false,
                    feedLoadMoreErrorMessage = result.message
                )
            }
        }
        onStateChanged(state)
    }
}
