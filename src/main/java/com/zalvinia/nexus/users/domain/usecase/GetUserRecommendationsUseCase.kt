/*
 * Asks the repository for recommended users for a scene; limit is optional, and a null limit is
 * passed on as is rather than replaced by a default count.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.RecommendedUsers
import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserRecommendationsUseCase(
    private val repository: UserRepository
) {
    suspend operator fun invoke(
        scene: String,
        limit: Int? = null
    ): AppResult<RecommendedUsers> {
        return repository.getUserRecommendations(scene, limit)
    }
}
