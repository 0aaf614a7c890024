/*
 * Requests one page of my-games from the repository; status and isDraft default to null and reach
 * it unchanged.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetMyGamesUseCase(private val repository: UserRepository) {
    suspend operator fun invoke(page: Int, limit: Int, status: String? = null, isDraft: Boolean? = null) =
        repository.getMyGames(page, limit, status, isDraft)
}
