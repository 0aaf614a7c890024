/*
 * Asks the repository to regenerate a game's design from the given input; success carries no
 * value, so callers only learn whether it worked.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.RegenerateDesignInput
import com.zalvinia.nexus.game.domain.repository.GameRepository

class RegenerateDesignUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String, input: RegenerateDesignInput): AppResult<Unit> =
        repository.regenerateDesign(gameId, input)
}
