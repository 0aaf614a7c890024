/*
 * Takes no arguments and returns the repository's list of recommended templates as an AppResult,
 * passing success and failure through untouched.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.RecommendedTemplate
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetRecommendedTemplatesUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(): AppResult<List<RecommendedTemplate>> =
        repository.getRecommendedTemplates()
}
