/*
 * Runs the signed-in user's profile screen by holding one UserProfileUiState in a StateFlow and
 * rewriting it from use case results. The profile, the creations list and the likes list load as
 * coroutines under a shared SupervisorJob, which reset() cancels and replaces. Each list has its
 * own page counter and in-flight flag so that duplicate requests are dropped. Likes need the
 * profile's userId, so a finished profile load can start the first likes load. Avatar upload,
 * profile edits, deletes and the like-event collector run directly in viewModelScope, so reset()
 * does not cancel them.
 */
package com.zalvinia.nexus.users.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.usecase.GetCurrentUserProfileUseCase
import com.zalvinia.nexus.users.domain.usecase.GetMyGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.GetUserLikedGamesUseCase
import com.zalvinia.nexus.users.domain.usecase.UpdateUserProfileUseCase
import com.zalvinia.nexus.users.domain.usecase.UploadAvatarUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * deleteGame is a plain suspend function. Only a Success result changes state, by removing the
 * game from creations.
 */
class UserProfileViewModel(
    private val getCurrentUserProfile: GetCurrentUserProfileUseCase,
    private val getMyGames: GetMyGamesUseCase,
    private val getUserLikedGames: GetUserLikedGamesUseCase,
    private val updateUserProfile: UpdateUserProfileUseCase,
    private val uploadAvatarUseCase: UploadAvatarUseCase,
    private val deleteGame: suspend (String) -> AppResult<Unit>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(UserProfileUiState())
    val uiState: StateFlow<UserProfileUiState> = _uiState.asStateFlow()

    /**
     * Both counters hold the page number the server last reported, not the page that was
     * requested. A load-more asks for that number plus one.
     */
    private var creationsPage = 1
    private var likesPage = 1
    private val pageSize = 20
    /**
     * Each flag is set before its coroutine launches and cleared as that coroutine's last step. If
     * the coroutine is cancelled, the clear never runs, which is why reset() clears the flags
     * itself.
     */
    private var isCreationsRequestInFlight = false
    private var isLikesRequestInFlight = false
    // Parent of the profile, creations and likes loads, replaced on reset.
    private var loadsJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])

    init {
        // Keep the like state of listed games in sync with like changes made elsewhere
        viewModelScope.launch {
            // The collector lives as long as the ViewModel, and reset() does not stop it.
            AppEventBus.likeEvents.collect { event ->
                _uiState.update { state ->
                    state.copy(
                        creations = state.creations.map { 
                            // If event.gameId is "g1" with isLiked = true and likesCount = 5, only
                            // the entries with id "g1" in either list are copied with those two
                            // values. Every other entry is kept as is.
                            if (it.id == event.gameId) it.copy(isLiked = event.isLiked, likesCount = event.likesCount) else it 
                        },
                        likes = state.likes.map {
                            if (it.id == event.gameId) it.copy(isLiked = event.isLiked, likesCount = event.likesCount) else it
                        }
                    )
                }
            }
        }
    }

    /**
     * The profile and creations requests run in parallel. Likes are left out here because they
     * need the profile's userId.
     */
    fun loadMyProfile() {
        loadCurrentUserProfile()
        loadCreations(isRefresh = true)
    }

    fun preloadIfNeeded() {
        // This check avoids a second load when a profile is already shown or a non-silent profile
        // load is underway.
        if (_uiState.value.profile == null && !_uiState.value.isLoading) {
            loadMyProfile()
        }
    }

    fun refreshOnAppear() {
        if (_uiState.value.isLoading) return
        val hasCachedContent = _uiState.value.profile != null
        // With a cached profile, both reloads are silent, so the visible content stays without
        // loading spinners.
        loadCurrentUserProfile(silent = hasCachedContent)
        refreshSelectedTab(silent = hasCachedContent)
    }

    fun reset() {
        creationsPage = 1
        likesPage = 1
        isCreationsRequestInFlight = false
        isLikesRequestInFlight = false
        // Cancelling first stops in-flight loads from writing old results into the fresh state.
        // The new job's parent is the viewModelScope Job, so clearing the ViewModel still cancels
        // it.
        loadsJob.cancel()
        loadsJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        _uiState.value = UserProfileUiState()
    }

    fun loadCurrentUserProfile(silent: Boolean = false) {
        viewModelScope.launch(loadsJob) {
            // A silent load leaves isLoading and error as they are. The success branch still sets
            // isLoading to false.
            if (!silent) {
                _uiState.update { it.copy(isLoading = true, error = null) }
            }

            when (val result = getCurrentUserProfile()) {
                is AppResult.Success -> {
                    _uiState.update { state -> state.copy(isLoading = false, profile = result.value) }
                    // The state is read again after the update, because the tab may have changed
                    // while the request was running.
                    val updatedState = _uiState.value
                    // This completes the case where selectTab(Likes) ran before a profile existed.
                    // That call loaded the profile, and this step now starts the likes.
                    if (updatedState.selectedTab == UserProfileTab.Likes && updatedState.likes.isEmpty()) {
                        loadLikes(isRefresh = true)
                    }
                }
                is AppResult.Failure -> {
                    _uiState.update { state ->
                        state.copy(isLoading = false, error = result.error.message)
                    }
                }
            }
        }
    }

    fun selectTab(tab: UserProfileTab) {
        val previousTab = _uiState.value.selectedTab
        // The tab is written even when it is unchanged. Only the loading below depends on an
        // actual change.
        _uiState.update { state -> state.copy(selectedTab = tab) }
        if (tab == previousTab) return

        when (tab) {
            UserProfileTab.Creations -> {
                if (_uiState.value.creations.isEmpty()) {
                    loadCreations(isRefresh = true)
                }
            }
            UserProfileTab.Likes -> {
                // Without a profile, likes cannot be requested, so the profile loads first and its
                // success branch loads the likes.
                if (_uiState.value.profile == null) {
                    loadCurrentUserProfile()
                } else if (_uiState.value.likes.isEmpty()) {
                    loadLikes(isRefresh = true)
                }
            }
        }
    }

    fun refreshSelectedTab(silent: Boolean = false) {
        when (_uiState.value.selectedTab) {
            UserProfileTab.Creations -> loadCreations(isRefresh = true, silent = silent)
            UserProfileTab.Likes -> loadLikes(isRefresh = true, silent = silent)
        }
    }

    fun loadMoreSelectedTab() {
        when (_uiState.value.selectedTab) {
            UserProfileTab.Creations -> loadMoreCreations()
            UserProfileTab.Likes -> loadMoreLikes()
        }
    }

    fun uploadAvatar(file: MultipartBody.Part) {
        // This drops a second upload while one is running.
        if (_uiState.value.isUploadingAvatar) return

        viewModelScope.launch {
            _uiState.update { it.copy(isUploadingAvatar = true, updateProfileError = null) }

            when (val uploadResult = uploadAvatarUseCase(file)) {
                is AppResult.Success -> {
                    // Re-save the current profile to get its updated copy back
                    val currentProfile = _uiState.value.profile
                    // The current username and bio are sent unchanged so the returned profile
                    // reflects the new avatar. With no profile loaded, both values are null.
                    val profileResult = updateUserProfile(
                        username = currentProfile?.username,
                        bio = currentProfile?.bio,
                    )
                    if (profileResult is AppResult.Success) {
                        _uiState.update {
                            it.copy(isUploadingAvatar = false, profile = profileResult.value)
                        }
                    } else {
                        // If re-saving fails, the profile is fetched instead. If that also fails,
                        // the old profile is kept and no error is set.
                        val fallbackResult = getCurrentUserProfile()
                        _uiState.update {
                            it.copy(
                                isUploadingAvatar = false,
                                profile = (fallbackResult as? AppResult.Success)?.value ?: it.profile,
                            )
                        }
                    }
                }
                is AppResult.Failure -> {
                    _uiState.update {
                        it.copy(isUploadingAvatar = false, updateProfileError = uploadResult.error.message)
                    }
                }
            }
        }
    }

    fun updateProfile(username: String, onSuccess: () -> Unit = {}) {
        // For example, "  Ann " becomes "Ann". Input made only of whitespace is rejected before
        // any request is sent.
        val cleanUsername = username.trim()
        if (cleanUsername.isBlank()) {
            _uiState.update { it.copy(updateProfileError = "Username is required") }
            return
        }

        viewModelScope.launch {
            // The current bio is sent along so that editing the username keeps it.
            val currentBio = _uiState.value.profile?.bio
            _uiState.update { it.copy(isUpdatingProfile = true, updateProfileError = null) }

            when (val actionResult = updateUserProfile(username = cleanUsername, bio = currentBio)) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(profile = actionResult.value, isUpdatingProfile = false) }
                    // onSuccess runs only after the new profile is in state, and never on failure.
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _uiState.update {
                        it.copy(isUpdatingProfile = false, updateProfileError = actionResult.error.message)
                    }
                }
            }
        }
    }

    fun deleteCreation(gameId: String) {
        viewModelScope.launch {
            // Any result other than Success leaves the creations list unchanged.
            if (deleteGame(gameId) is AppResult.Success) {
                _uiState.update { state ->
                    state.copy(creations = state.creations.filterNot { it.id == gameId })
                }
            }
        }
    }

    private fun loadMoreCreations() {
        // A load-more is skipped when the server reported no more pages or a creations request is
        // already running.
        if (!_uiState.value.hasMoreCreations || isCreationsRequestInFlight) return
        loadCreations(isRefresh = false)
    }

    private fun loadMoreLikes() {
        if (!_uiState.value.hasMoreLikes || isLikesRequestInFlight) return
        loadLikes(isRefresh = false)
    }

    private fun loadCreations(isRefresh: Boolean, silent: Boolean = false) {
        // This also drops a refresh that arrives while a load-more is running, not only duplicate
        // load-mores.
        if (isCreationsRequestInFlight) return
        isCreationsRequestInFlight = true
        viewModelScope.launch(loadsJob) {
            // A refresh always asks for page 1. With creationsPage = 3, a load-more asks for page
            // 4.
            val targetPage = if (isRefresh) 1 else creationsPage + 1

            _uiState.update {
                if (isRefresh) {
                    // A silent refresh keeps the current items on screen without setting
                    // isCreationsLoading.
                    it.copy(isCreationsLoading = !silent, creationsError = null)
                } else {
                    it.copy(isCreationsLoadingMore = true, creationsError = null)
                }
            }

            when (val result = getMyGames(targetPage, pageSize, null, false)) {
                is AppResult.Success -> {
                    creationsPage = result.value.page
                    _uiState.update { state ->
                        val mergedItems = if (isRefresh) result.value.items else state.creations + result.value.items
                        // distinctBy keeps the first occurrence of each id. For example, page 1
                        // [a, b] merged with page 2 [b, c] gives [a, b, c], which guards against
                        // entries repeated across page boundaries.
                        val uniqueItems = mergedItems.distinctBy { it.id }
                        state.copy(
                            isCreationsLoading = false,
                            isCreationsLoadingMore = false,
                            creations = uniqueItems,
                            hasMoreCreations = result.value.hasMore,
                        )
                    }
                }
                is AppResult.Failure -> {
                    _uiState.update {
                        it.copy(
                            isCreationsLoading = false,
                            isCreationsLoadingMore = false,
                            creationsError = result.error.message,
                        )
                    }
                }
            }
            // This line runs after both success and failure, but not after cancellation.
            isCreationsRequestInFlight = false
        }
    }

    private fun loadLikes(isRefresh: Boolean, silent: Boolean = false) {
        // A missing or blank userId sets likesError and returns before the in-flight flag is
        // touched, so a later call can still proceed.
        val currentUserId = _uiState.value.profile?.userId?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(likesError = "Profile is not ready") }
            return
        }
        if (isLikesRequestInFlight) return
        isLikesRequestInFlight = true
        viewModelScope.launch(loadsJob) {
            // This works the same way as creations: page 1 on refresh, otherwise the last reported
            // likes page plus one.
            val targetPage = if (isRefresh) 1 else likesPage + 1

            _uiState.update {
                if (isRefresh) {
                    it.copy(isLikesLoading = !silent, likesError = null)
                } else {
                    it.copy(isLikesLoadingMore = true, likesError = null)
                }
            }

            when (val result = getUserLikedGames(currentUserId, page = targetPage, limit = pageSize)) {
                is AppResult.Success -> {
                    likesPage = result.value.page
                    _uiState.update { state ->
                        val mergedItems = if (isRefresh) result.value.items else state.likes + result.value.items
                        // Like creations, duplicate ids are removed and the first occurrence is
                        // kept.
                        val uniqueItems = mergedItems.distinctBy { it.id }
                        state.copy(
                            isLikesLoading = false,
                            isLikesLoadingMore = false,
                            likes = uniqueItems,
                            hasMoreLikes = result.value.hasMore,
                        )
                    }
                }
                is AppResult.Failure -> {
                    _uiState.update {
                        it.copy(
                            isLikesLoading = false,
                            isLikesLoadingMore = false,
                            likesError = result.error.message,
                        )
                    }
                }
            }
            // As with creations, cancellation skips this line, and reset() clears the flag
            // instead.
            isLikesRequestInFlight = false
        }
    }
}
