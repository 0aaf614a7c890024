/*
 * Queries a game's generation status by id through the repository, returning the GameStatusInfo
 * result unchanged to the caller.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameStatusInfo
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetGameStatusUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(gameId: String): AppResult<GameStatusInfo> =
        repository.getGameStatus(gameId)
}
