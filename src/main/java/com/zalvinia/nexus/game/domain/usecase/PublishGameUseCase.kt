/*
 * Publishes a given version of a game through the repository; the title is optional and defaults
 * to null, which is passed on as is.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.repository.GameRepository

class PublishGameUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String, version: Int, title: String? = null): AppResult<Game> =
        repository.publishGame(gameId, version, title)
}
