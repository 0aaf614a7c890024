/*
 * Cancels a running generation by passing the game, message and version ids straight to the
 * repository and returning the updated Game result.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.repository.GameRepository

class CancelGameUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String, messageId: String, version: String): AppResult<Game> =
        repository.cancelGame(gameId, messageId, version)
}
