/*
 * Deletes a game by id through the repository; success carries Unit, so callers learn only the
 * outcome.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class DeleteGameUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String): AppResult<Unit> {
        return repository.deleteGame(gameId)
    }
}
