/*
 * Passes the game id, version and an optional title that defaults to null to the repository,
 * returning a GameSharePublishResult rather than a Game.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameSharePublishResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class SharePublishGameUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(
        gameId: String,
        version: Int,
        title: String? = null,
    ): AppResult<GameSharePublishResult> =
        repository.sharePublishGame(gameId, version, title)
}
