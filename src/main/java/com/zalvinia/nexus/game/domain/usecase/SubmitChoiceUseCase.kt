/*
 * Hands the answers map, each key to a list of chosen values, plus the decideForMe flag to the
 * repository unchanged; success returns Unit.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class SubmitChoiceUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(
        gameId: String,
        answers: Map<String, List<String>>,
        decideForMe: Boolean,
    ): AppResult<Unit> = repository.submitChoice(gameId, answers, decideForMe)
}
