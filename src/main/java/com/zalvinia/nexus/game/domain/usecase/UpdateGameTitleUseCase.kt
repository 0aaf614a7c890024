/*
 * Renames a game by passing its id and the new title straight to the repository; no trimming or
 * validation happens here.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class UpdateGameTitleUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String, title: String): AppResult<Unit> =
        repository.updateGameTitle(gameId, title)
}
