/*
 * Requests one page of games a user liked, with page and limit passed through unchecked.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserLikedGamesUseCase(private val repository: UserRepository) {
    suspend operator fun invoke(userId: String, page: Int, limit: Int) =
        repository.getUserLikedGames(userId, page, limit)
}
