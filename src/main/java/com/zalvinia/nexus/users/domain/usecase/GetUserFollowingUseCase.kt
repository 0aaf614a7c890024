/*
 * Requests one page of the accounts a user follows, passing userId, page and limit to the
 * repository unchanged.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserFollowingUseCase(private val repository: UserRepository) {
    suspend operator fun invoke(userId: String, page: Int, limit: Int) =
        repository.getUserFollowing(userId, page, limit)
}
