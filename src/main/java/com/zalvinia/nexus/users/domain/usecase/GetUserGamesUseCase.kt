/*
 * Requests one page of a given user's games, delegating entirely to the repository and returning
 * its result type.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserGamesUseCase(
    private val repository: UserRepository
) {
    suspend operator fun invoke(userId: String, page: Int, limit: Int) =
        repository.getUserGames(userId, page, limit)
}
