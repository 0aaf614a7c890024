/*
 * Fetches recommended creation ideas by handing the whole input object to the game repository and
 * returning its AppResult unchanged, with no checks or mapping here.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.CreationIdea
import com.zalvinia.nexus.game.domain.model.RecommendedIdeasInput
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetRecommendedIdeasUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(input: RecommendedIdeasInput): AppResult<List<CreationIdea>> =
        repository.getRecommendedIdeas(input)
}
