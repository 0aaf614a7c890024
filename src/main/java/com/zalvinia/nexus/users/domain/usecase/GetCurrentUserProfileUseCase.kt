/*
 * Fetches the current user's profile through the repository and returns its result, success or
 * failure, as given.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.UserProfile
import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetCurrentUserProfileUseCase(
    private val repository: UserRepository
) {
    suspend operator fun invoke(): AppResult<UserProfile> {
        return repository.getCurrentUserProfile()
    }
}
