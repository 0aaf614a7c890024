/*
 * Duplicates a game through the repository, returning the copy as an AppResult<Game> with no extra
 * checks or mapping.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.repository.GameRepository

class CopyGameUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String): AppResult<Game> {
        return repository.copyGame(gameId)
    }
}
