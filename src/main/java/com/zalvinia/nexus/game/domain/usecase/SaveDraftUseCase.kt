/*
 * Saves a game as a draft via the repository, taking only the game id and returning a Game in an
 * AppResult.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.repository.GameRepository

class SaveDraftUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String): AppResult<Game> = repository.saveDraft(gameId)
}
