/*
 * Immutable snapshot of what a user profile screen shows: the profile, the selected tab, and two
 * paged game lists, each with its own initial-load, load-more and has-more flags and its own error
 * message, kept apart from the general and profile-update errors.
 */
package com.zalvinia.nexus.users.presentation

import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.UserProfile

/**
 * Defaults describe the state before any request: nothing loading, no profile, Creations tab,
 * empty lists and no errors; as a data class, copy can change single fields.
 */
data class UserProfileUiState(
    val isLoading: Boolean = false,
    val profile: UserProfile? = null,
    val selectedTab: UserProfileTab = UserProfileTab.Creations,
    val creations: List<Game> = emptyList(),
    val likes: List<Game> = emptyList(),
    val isCreationsLoading: Boolean = false,
    val isCreationsLoadingMore: Boolean = false,
    val hasMoreCreations: Boolean = false,
    val isLikesLoading: Boolean = false,
    val isLikesLoadingMore: Boolean = false,
    val hasMoreLikes: Boolean = false,
    val isUpdatingProfile: Boolean = false,
    val isUploadingAvatar: Boolean = false,
    val error: String? = null,
    val creationsError: String? = null,
    val likesError: String? = null,
    val updateProfileError: String? = null,
)
