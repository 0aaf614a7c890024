/*
 * Lists the two profile tabs; OtherUserProfileUiState starts on Creations.
 */
package com.zalvinia.nexus.users.presentation

enum class UserProfileTab {
    Creations,
    Likes,
}
