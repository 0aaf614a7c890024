/*
 * Starts generation for one game by id through the repository; the result carries only success or
 * failure.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class StartGenerationUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String): AppResult<Unit> = repository.startGeneration(gameId)
}
