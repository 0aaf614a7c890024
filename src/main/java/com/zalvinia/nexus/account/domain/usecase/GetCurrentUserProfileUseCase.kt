/*
 * Fetches the current user's profile by delegating to AccountRepository.getCurrentUserProfile,
 * passing its success or failure through as the repository's AppResult.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.CurrentUserProfile
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class GetCurrentUserProfileUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(): AppResult<CurrentUserProfile> {
        return repository.getCurrentUserProfile()
    }
}
