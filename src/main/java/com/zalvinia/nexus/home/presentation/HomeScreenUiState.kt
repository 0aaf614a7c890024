/*
 * Bundles the feed, the tab bar and the feed's loading and error flags into one immutable screen
 * state.
 */
package com.zalvinia.nexus.home.presentation

import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedHomeUiState

data class HomeScreenUiState(
    val feed: FeedHomeUiState,
    val tabBar: HomeTabBarUiState,
    val isFeedLoading: Boolean = false,
    val isFeedLoadingMore: Boolean = false,
    val feedErrorMessage: String? = null,
    val feedLoadMoreErrorMessage: String? = null,
    val feedJumpTopTick: Int = 0
) {
    companion object {
        /**
         * Only feed and tab bar are set, so both loading flags are false, both messages are null
         * and the jump tick starts at zero.
         */
        fun from(
            homeState: HomeUiState,
            feedState: FeedHomeUiState = FeedHomeUiState(selectedItem = FeedHomeItemUi.placeholder)
        ): HomeScreenUiState {
            return HomeScreenUiState(
                feed = feedState,
                tabBar = HomeTabBarUiState.from(homeState)
            )
        }
    }
}
