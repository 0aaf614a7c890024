/*
 * Runs a screen that lists one user's followers and followed accounts in two tabs, with paging,
 * follow toggling and a one-time list of recommendations. The public calls load, selectTab,
 * loadMore and toggleFollow start coroutines in viewModelScope. Those coroutines call the use
 * cases and fold each result into one immutable state object held in a MutableStateFlow, which is
 * exposed read-only as uiState. Page counters and in-flight flags are plain fields shared by the
 * entry points and the coroutines they launch. Follow events from AppEventBus, collected from init
 * onward, also rewrite that state.
 */
package com.zalvinia.nexus.users.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.domain.usecase.FollowUserUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserFollowersUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserFollowingUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserRecommendationsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * userId is the profile whose lists are fetched, and initialTab only seeds the state. Nothing is
 * fetched until load or selectTab is called.
 */
class FollowListViewModel(
    private val userId: String,
    initialTab: FollowListTab,
    private val getUserFollowers: GetUserFollowersUseCase,
    private val getUserFollowing: GetUserFollowingUseCase,
    private val followUser: FollowUserUseCase,
    private val getUserRecommendations: GetUserRecommendationsUseCase,
) : ViewModel() {

    /**
     * Only userId and the selected tab are set here; every other field keeps the FollowListUiState
     * default until a load or event fills it.
     */
    private val _uiState = MutableStateFlow(
        FollowListUiState(
            userId = userId,
            selectedTab = initialTab,
        )
    )
    val uiState: StateFlow<FollowListUiState> = _uiState.asStateFlow()

    /**
     * Holds the last page the server confirmed for each tab. loadMore asks for this page plus one,
     * so after page 2 has loaded the next request is for page 3.
     */
    private var followersPage = 1
    private var followingPage = 1
    private val pageSize = 20
    /**
     * Allows only one request per tab at a time. The flag is set before the coroutine launches and
     * cleared at its end on both the success and failure paths.
     */
    private var followersInFlight = false
    private var followingInFlight = false
    /**
     * Set before the request so later empty refreshes do not fetch again. It is reset on failure
     * so that a later empty refresh can retry.
     */
    private var recommendationsLoaded = false

    init {
        // Keep follow states in sync with changes made elsewhere in the app.
        viewModelScope.launch {
            // Each event flips the matching user in all three lists, and users who are not listed
            // stay as they are. Collection lasts until viewModelScope is cancelled.
            AppEventBus.followEvents.collect { event ->
                _uiState.update { state ->
                    state.copy(
                        followers = state.followers.mapFollow(
                            targetUserId = event.userId,
                            isFollowing = event.isFollowing,
                        ),
                        following = state.following.mapFollow(
                            targetUserId = event.userId,
                            isFollowing = event.isFollowing,
                        ),
                        recommendations = state.recommendations.mapFollow(
                            targetUserId = event.userId,
                            isFollowing = event.isFollowing,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Refetches page 1 of the current tab and replaces its list on success. The call is dropped if
     * a request for that tab is already running.
     */
    fun load() {
        when (_uiState.value.selectedTab) {
            FollowListTab.Followers -> loadFollowers(refresh = true)
            FollowListTab.Following -> loadFollowing(refresh = true)
        }
    }

    /**
     * The tab is written before the early return, so picking the same tab again triggers no fetch.
     * A tab that already has items is shown as it is, without a refresh.
     */
    fun selectTab(tab: FollowListTab) {
        val previousTab = _uiState.value.selectedTab
        _uiState.update { it.copy(selectedTab = tab) }

        if (tab == previousTab) return

        when (tab) {
            FollowListTab.Followers -> {
                if (_uiState.value.followers.isEmpty()) {
                    loadFollowers(refresh = true)
                }
            }

            FollowListTab.Following -> {
                if (_uiState.value.following.isEmpty()) {
                    loadFollowing(refresh = true)
                }
            }
        }
    }

    /**
     * Fetches the next page only if the last response reported more pages and no request for that
     * tab is running.
     */
    fun loadMore() {
        when (_uiState.value.selectedTab) {
            FollowListTab.Followers -> {
                if (_uiState.value.hasMoreFollowers && !followersInFlight) {
                    loadFollowers(refresh = false)
                }
            }

            FollowListTab.Following -> {
                if (_uiState.value.hasMoreFollowing && !followingInFlight) {
                    loadFollowing(refresh = false)
                }
            }
        }
    }

    /**
     * processingUserIds makes repeated taps on a user ignored while that user's request is
     * pending. Example: a user shown as not followed turns followed at once in every list. The
     * user reverts to not followed if the request fails.
     */
    fun toggleFollow(user: FollowUser) {
        if (_uiState.value.processingUserIds.contains(user.userId)) return

        val nextFollowState = !user.isFollowing
        // Apply the new state right away; the request result settles it afterwards.
        _uiState.update { state ->
            state.copy(
                followers = state.followers.mapFollow(user.userId, nextFollowState),
                following = state.following.mapFollow(user.userId, nextFollowState),
                recommendations = state.recommendations.mapFollow(user.userId, nextFollowState),
                processingUserIds = state.processingUserIds + user.userId,
            )
        }

        viewModelScope.launch {
            val result = followUser(user.userId, nextFollowState)

            // Works on the current lists rather than a snapshot, so the new value also reaches
            // entries that a page load added while the request ran. On failure the value comes
            // from the user object passed in, and success uses the value the server returned.
            _uiState.update { state ->
                state.copy(
                    followers = state.followers.mapFollow(
                        targetUserId = user.userId,
                        isFollowing = when (result) {
                            is AppResult.Success -> result.value.isFollowing
                            is AppResult.Failure -> user.isFollowing
                        },
                    ),
                    following = state.following.mapFollow(
                        targetUserId = user.userId,
                        isFollowing = when (result) {
                            is AppResult.Success -> result.value.isFollowing
                            is AppResult.Failure -> user.isFollowing
                        },
                    ),
                    recommendations = state.recommendations.mapFollow(
                        targetUserId = user.userId,
                        isFollowing = when (result) {
                            is AppResult.Success -> result.value.isFollowing
                            is AppResult.Failure -> user.isFollowing
                        },
                    ),
                    processingUserIds = state.processingUserIds - user.userId,
                )
            }
        }
    }

    /**
     * Runs at most once while fetches succeed. The flag is set synchronously, so a second call
     * made before the result arrives returns straight away.
     */
    private fun loadRecommendationsIfNeeded() {
        if (recommendationsLoaded) return
        recommendationsLoaded = true

        _uiState.update { it.copy(isRecommendationsLoading = true) }

        viewModelScope.launch {
            // The request uses a fixed context string and a limit of 20, so it does not depend on
            // userId.
            when (
                val result = getUserRecommendations(
                    "empty_following",
                    20,
                )
            ) {
                is AppResult.Success -> {
                    _uiState.update { state ->
                        state.copy(
                            recommendations = result.value.users,
                            isRecommendationsLoading = false,
                        )
                    }
                }

                is AppResult.Failure -> {
                    // Clearing the flag lets the next empty refresh of the following tab try
                    // again.
                    recommendationsLoaded = false
                    _uiState.update { state ->
                        state.copy(isRecommendationsLoading = false)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list and replaces only entries whose userId matches. Order and every other
     * entry are kept.
     */
    private fun List<FollowUser>.mapFollow(
        targetUserId: String,
        isFollowing: Boolean,
    ): List<FollowUser> {
        return map { user ->
            if (user.userId == targetUserId) {
                user.copy(isFollowing = isFollowing)
            } else {
                user
            }
        }
    }

    private fun loadFollowers(refresh: Boolean) {
        if (followersInFlight) return
        followersInFlight = true

        viewModelScope.launch {
            // Example: with followersPage at 3, loadMore requests page 4, and a refresh always
            // requests page 1.
            val nextPage = if (refresh) 1 else followersPage + 1
            _uiState.update {
                if (refresh) {
                    it.copy(isFollowersLoading = true)
                } else {
                    it.copy(isFollowersLoadingMore = true)
                }
            }

            when (val result = getUserFollowers(userId, nextPage, pageSize)) {
                is AppResult.Success -> {
                    // Stores the page number the server reports, not the one requested, so later
                    // paging follows the server.
                    followersPage = result.value.page
                    _uiState.update { state ->
                        val mergedFollowers = if (refresh) {
                            result.value.items
                        } else {
                            state.followers + result.value.items
                        }
                        // distinctBy keeps the first occurrence of each userId. A user who moves
                        // into the next page between requests is therefore shown once, at the
                        // earlier position.
                        state.copy(
                            followers = mergedFollowers.distinctBy { it.userId },
                            isFollowersLoading = false,
                            isFollowersLoadingMore = false,
                            hasMoreFollowers = result.value.hasMore,
                        )
                    }
                }

                is AppResult.Failure -> {
                    // On failure the list and followersPage stay unchanged, so a retried loadMore
                    // asks for the same page again.
                    _uiState.update {
                        it.copy(
                            isFollowersLoading = false,
                            isFollowersLoadingMore = false,
                        )
                    }
                }
            }
            followersInFlight = false
        }
    }

    /**
     * Mirrors loadFollowers for the following list. Its one addition is a trigger for
     * recommendations.
     */
    private fun loadFollowing(refresh: Boolean) {
        if (followingInFlight) return
        followingInFlight = true

        viewModelScope.launch {
            val nextPage = if (refresh) 1 else followingPage + 1
            _uiState.update {
                if (refresh) {
                    it.copy(isFollowingLoading = true)
                } else {
                    it.copy(isFollowingLoadingMore = true)
                }
            }

            when (val result = getUserFollowing(userId, nextPage, pageSize)) {
                is AppResult.Success -> {
                    followingPage = result.value.page
                    _uiState.update { state ->
                        val mergedFollowing = if (refresh) {
                            result.value.items
                        } else {
                            state.following + result.value.items
                        }
                        state.copy(
                            following = mergedFollowing.distinctBy { it.userId },
                            isFollowingLoading = false,
                            isFollowingLoadingMore = false,
                            hasMoreFollowing = result.value.hasMore,
                        )
                    }
                    // Only a refresh whose first page is empty asks for recommendations. An empty
                    // later page or a failed request does not.
                    if (refresh && result.value.items.isEmpty()) {
                        loadRecommendationsIfNeeded()
                    }
                }

                is AppResult.Failure -> {
                    _uiState.update {
                        it.copy(
                            isFollowingLoading = false,
                            isFollowingLoadingMore = false,
                        )
                    }
                }
            }
            followingInFlight = false
        }
    }
}
