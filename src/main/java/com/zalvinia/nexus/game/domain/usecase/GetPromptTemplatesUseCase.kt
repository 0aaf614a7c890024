/*
 * Fetches a page of prompt templates, typed as RecommendedTemplate inside a CatalogPage, from the
 * repository, forwarding page and limit unchanged.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.CatalogPage
import com.zalvinia.nexus.game.domain.model.RecommendedTemplate
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetPromptTemplatesUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(page: Int, limit: Int): AppResult<CatalogPage<RecommendedTemplate>> =
        repository.getPromptTemplates(page, limit)
}
