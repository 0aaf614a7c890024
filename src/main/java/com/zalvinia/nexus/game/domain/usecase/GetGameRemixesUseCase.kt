/*
 * Fetches one page of remixes for a given game from the repository, passing page and limit
 * straight through without validation.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GamePage
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetGameRemixesUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String, page: Int, limit: Int): AppResult<GamePage> =
        repository.getGameRemixes(gameId, page, limit)
}
