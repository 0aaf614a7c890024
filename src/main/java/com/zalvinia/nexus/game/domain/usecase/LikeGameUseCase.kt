/*
 * Forwards the game id and the isLike flag to the repository's like call and returns its
 * GameLikeResult wrapped in AppResult.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameLikeResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class LikeGameUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String, isLike: Boolean): AppResult<GameLikeResult> =
        repository.likeGame(gameId, isLike)
}
