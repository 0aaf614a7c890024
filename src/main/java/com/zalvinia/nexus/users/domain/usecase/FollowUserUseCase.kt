/*
 * Passes a follow or unfollow request straight to the repository, adding no checks or mapping.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.FollowResponse
import com.zalvinia.nexus.users.domain.repository.UserRepository

class FollowUserUseCase(
    private val repository: UserRepository
) {
    /**
     * The follow flag alone selects whether to follow or unfollow.
     */
    suspend operator fun invoke(userId: String, follow: Boolean): AppResult<FollowResponse> {
        return repository.followUser(userId, follow)
    }
}
