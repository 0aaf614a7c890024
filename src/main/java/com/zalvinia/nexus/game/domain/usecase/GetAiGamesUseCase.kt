/*
 * Fetches one page of AI games from the repository; status defaults to null and is forwarded as it
 * is, so callers can omit it.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GamePage
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetAiGamesUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(page: Int, limit: Int, status: GameStatus? = null): AppResult<GamePage> =
        repository.getAiGames(page, limit, status)
}
