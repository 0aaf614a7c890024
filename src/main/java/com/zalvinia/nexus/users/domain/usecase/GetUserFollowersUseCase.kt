/*
 * Requests one page of a user's followers; page and limit go to the repository with no range
 * check.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserFollowersUseCase(private val repository: UserRepository) {
    suspend operator fun invoke(userId: String, page: Int, limit: Int) =
        repository.getUserFollowers(userId, page, limit)
}
