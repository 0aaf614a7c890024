/*
 * Loads a single game's details by id from the repository and returns the AppResult<Game> without
 * any transformation.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetGameDetailUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String): AppResult<Game> = repository.getGameDetail(gameId)
}
