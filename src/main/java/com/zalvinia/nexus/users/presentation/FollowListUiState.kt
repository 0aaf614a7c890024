/*
 * Holds a follow-list screen's state, with followers and following each keeping separate items,
 * loading, load-more and has-more flags, so both tabs page independently; the getters expose
 * whichever tab is selected.
 */
package com.zalvinia.nexus.users.presentation

import com.zalvinia.nexus.users.domain.model.FollowUser

data class FollowListUiState(
    val userId: String,
    val selectedTab: FollowListTab = FollowListTab.Followers,
    val followers: List<FollowUser> = emptyList(),
    val following: List<FollowUser> = emptyList(),
    val isFollowersLoading: Boolean = false,
    val isFollowersLoadingMore: Boolean = false,
    val hasMoreFollowers: Boolean = false,
    val isFollowingLoading: Boolean = false,
    val isFollowingLoadingMore: Boolean = false,
    val hasMoreFollowing: Boolean = false,
    val processingUserIds: Set<String> = emptySet(),
    val recommendations: List<FollowUser> = emptyList(),
    val isRecommendationsLoading: Boolean = false,
) {
    /**
     * Any tab other than Followers falls through to the following list.
     */
    val currentItems: List<FollowUser>
        get() = if (selectedTab == FollowListTab.Followers) followers else following

    val isCurrentLoading: Boolean
        get() = if (selectedTab == FollowListTab.Followers) isFollowersLoading else isFollowingLoading
}
