/*
 * Fetches a page of game templates as a CatalogPage from the repository, forwarding page and limit
 * unchanged; the class holds no state of its own.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.CatalogPage
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetGameTemplatesUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(page: Int, limit: Int): AppResult<CatalogPage<GameTemplate>> =
        repository.getGameTemplates(page, limit)
}
