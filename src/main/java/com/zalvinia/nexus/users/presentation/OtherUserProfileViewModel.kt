/*
 * Holds the state of another user's profile screen in one StateFlow and fills it from four use
 * cases: the profile, two paged game lists shown as tabs, and follow changes. load() fetches the
 * profile and the first page of creations, while the likes tab is fetched only when it is first
 * opened. Each tab pages through its own loader, which keeps a page counter and an in-flight flag
 * so only one request per tab runs at a time. Follow changes are shown at once, then replaced by
 * the server's values or rolled back. Two collectors started in init keep follow state and like
 * counts in step with app-wide events.
 */
package com.zalvinia.nexus.users.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.usecase.FollowUserUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserLikedGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserProfileUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OtherUserProfileViewModel(
    private val userId: String,
    private val getUserProfile: GetUserProfileUseCase,
    private val getUserGames: GetUserGamesUseCase,
    private val getUserLikedGames: GetUserLikedGamesUseCase,
    private val followUser: FollowUserUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(OtherUserProfileUiState(userId = userId))
    val uiState: StateFlow<OtherUserProfileUiState> = _uiState.asStateFlow()

    // Last page loaded for each tab
    private var creationsPage = 1
    private var likesPage = 1
    private val pageSize = 20

    /**
     * Set before the load coroutine launches and cleared when it ends, so a call made in between
     * returns at once instead of requesting the same page twice.
     */
    private var isCreationsRequestInFlight = false
    private var isLikesRequestInFlight = false

    /**
     * Likes are not requested here; selectTab fetches them the first time that tab opens.
     */
    fun load() {
        loadProfile()
        loadCreations(reset = true)
    }

    fun loadProfile() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = getUserProfile(userId)) {
                is AppResult.Success -> _uiState.update {
                    it.copy(isLoading = false, profile = result.value)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun selectTab(tab: UserProfileTab) {
        val previousTab = _uiState.value.selectedTab
        // The tab is stored even when it is unchanged. A fetch starts only on a real switch to a
        // tab whose list is still empty, so going back to a loaded tab does not fetch it again.
        _uiState.update { it.copy(selectedTab = tab) }
        if (tab == previousTab) return
        when (tab) {
            UserProfileTab.Creations -> if (_uiState.value.creations.isEmpty()) {
                loadCreations(reset = true)
            }
            UserProfileTab.Likes -> if (_uiState.value.likes.isEmpty()) {
                loadLikes(reset = true)
            }
        }
    }

    fun refreshSelectedTab() {
        when (_uiState.value.selectedTab) {
            UserProfileTab.Creations -> loadCreations(reset = true)
            UserProfileTab.Likes -> loadLikes(reset = true)
        }
    }

    fun loadMoreSelectedTab() {
        when (_uiState.value.selectedTab) {
            UserProfileTab.Creations -> {
                // hasMore stops requests past the last page, and the flag stops repeated scroll
                // events from stacking requests.
                if (_uiState.value.hasMoreCreations && !isCreationsRequestInFlight) loadCreations(reset = false)
            }
            UserProfileTab.Likes -> {
                if (_uiState.value.hasMoreLikes && !isLikesRequestInFlight) loadLikes(reset = false)
            }
        }
    }

    fun toggleFollow() {
        val profile = _uiState.value.profile ?: return
        if (_uiState.value.isFollowProcessing) return
        // A null isFollowed counts as not followed, so the first tap follows.
        val targetFollow = !(profile.isFollowed ?: false)
        // Optimistic update — revert on failure
        val optimisticProfile = profile.copy(
            isFollowed = targetFollow,
            followersCount = ((profile.followersCount ?: 0) + if (targetFollow) 1 else -1).coerceAtLeast(0)
        )
        // For example, 5 followers and not followed shows followed with 6 at once, and unfollowing
        // at 0 stays at 0. isFollowProcessing ignores further taps until the request ends.
        _uiState.update { it.copy(profile = optimisticProfile, isFollowProcessing = true) }
        viewModelScope.launch {
            // On success the server's values replace the guess. On failure both fields return to
            // the values captured before the tap, with a null isFollowed restored as false.
            when (val result = followUser(userId, targetFollow)) {
                is AppResult.Success -> _uiState.update { state ->
                    state.copy(
                        isFollowProcessing = false,
                        profile = state.profile?.copy(
                            isFollowed = result.value.isFollowing,
                            followersCount = result.value.followersCount
                        )
                    )
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isFollowProcessing = false, profile = it.profile?.copy(
                        isFollowed = profile.isFollowed ?: false,
                        followersCount = profile.followersCount,
                    ))
                }
            }
        }
    }

    fun applyBlocked(blocked: Boolean) {
        _uiState.update { it.copy(profile = it.profile?.copy(blockedByMe = blocked)) }
        // Blocking only sets the flag; an unblock also reloads the profile and the selected tab.
        if (!blocked) {
            // Unblocked — switch from blocked view to the normal profile.
            loadProfile()
            refreshSelectedTab()
        }
    }

    private fun loadCreations(reset: Boolean) {
        if (isCreationsRequestInFlight) return
        isCreationsRequestInFlight = true
        viewModelScope.launch {
            // A reset asks for page 1; otherwise the next page is one past the stored page, so
            // creationsPage 2 requests page 3.
            val nextPage = if (reset) 1 else creationsPage + 1
            _uiState.update {
                if (reset) it.copy(isCreationsLoading = true, creationsError = null) else it.copy(isCreationsLoadingMore = true, creationsError = null)
            }
            when (val result = getUserGames(userId, nextPage, pageSize)) {
                is AppResult.Success -> {
                    // Stores the page the response reports, not the one requested.
                    creationsPage = result.value.page
                    // A reset replaces the list and load-more appends to it. distinctBy keeps the
                    // first copy of each id, so an item that comes back on a later page appears
                    // once.
                    _uiState.update { state ->
                        state.copy(
                            creations = (if (reset) result.value.items else state.creations + result.value.items)
                                .distinctBy { it.id },
                            hasMoreCreations = result.value.hasMore,
                            isCreationsLoading = false,
                            isCreationsLoadingMore = false,
                        )
                    }
                }
                is AppResult.Failure -> _uiState.update {
                    // The items and page counter stay as they were, so the next load-more asks for
                    // the same page again.
                    it.copy(isCreationsLoading = false, isCreationsLoadingMore = false, creationsError = result.error.message)
                }
            }
            // Cleared on both outcomes; without this the tab could not load again.
            isCreationsRequestInFlight = false
        }
    }

    private fun loadLikes(reset: Boolean) {
        if (isLikesRequestInFlight) return
        isLikesRequestInFlight = true
        viewModelScope.launch {
            val nextPage = if (reset) 1 else likesPage + 1
            _uiState.update {
                if (reset) it.copy(isLikesLoading = true, likesError = null) else it.copy(isLikesLoadingMore = true, likesError = null)
            }
            when (val result = getUserLikedGames(userId, nextPage, pageSize)) {
                is AppResult.Success -> {
                    likesPage = result.value.page
                    _uiState.update { state ->
                        state.copy(
                            likes = (if (reset) result.value.items else state.likes + result.value.items)
                                .distinctBy { it.id },
                            hasMoreLikes = result.value.hasMore,
                            isLikesLoading = false,
                            isLikesLoadingMore = false,
                        )
                    }
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLikesLoading = false, isLikesLoadingMore = false, likesError = result.error.message)
                }
            }
            isLikesRequestInFlight = false
        }
    }

    init {
        // When the current user follows/unfollows this profile from anywhere in the app, sync it here.
        viewModelScope.launch {
            AppEventBus.followEvents.collect { event ->
                if (event.userId != userId) return@collect
                _uiState.update { state ->
                    val profile = state.profile ?: return@collect
                    if (profile.isFollowed == event.isFollowing) return@collect
                    // For example, not followed with 10 followers and an isFollowing event gives
                    // followed with 11.
                    val delta = if (event.isFollowing) 1 else -1
                    state.copy(
                        profile = profile.copy(
                            isFollowed = event.isFollowing,
                            followersCount = ((profile.followersCount ?: 0) + delta).coerceAtLeast(0)
                        )
                    )
                }
            }
        }
        // Sync like updates across both lists
        viewModelScope.launch {
            // Applied to both lists because a game can appear in both. The event's likesCount
            // replaces the stored count rather than adding to it.
            AppEventBus.likeEvents.collect { event ->
                _uiState.update { state ->
                    state.copy(
                        creations = state.creations.map {
                            if (it.id == event.gameId) it.copy(isLiked = event.isLiked, likesCount = event.likesCount) else it
                        },
                        likes = state.likes.map {
                            if (it.id == event.gameId) it.copy(isLiked = event.isLiked, likesCount = event.likesCount) else it
                        },
                    )
                }
            }
        }
    }
}
