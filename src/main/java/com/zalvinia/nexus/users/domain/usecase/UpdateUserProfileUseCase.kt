/*
 * Sends a username and bio edit to the repository and returns its AppResult of UserProfile.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.UserProfile
import com.zalvinia.nexus.users.domain.repository.UserRepository

class UpdateUserProfileUseCase(
    private val repository: UserRepository
) {
    /**
     * Both fields are nullable and forwarded unchanged; this class does not decide what a null
     * means.
     */
    suspend operator fun invoke(
        username: String?,
        bio: String?
    ): AppResult<UserProfile> {
        return repository.updateUserProfile(username, bio)
    }
}
