package com.zalvinia.nexus.users.presentation

import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.UserProfile

/**
 * Creations and likes page independently, each with its own load error; profile stays null until
 * loaded, with error nullable.
 */
data class OtherUserProfileUiState(
    val userId: String,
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
    val isFollowProcessing: Boolean = false,
    val error: String? = null,
    val creationsError: String? = null,
    val likesError: String? = null,
)
