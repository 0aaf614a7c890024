/*
 * Loads one page of sound assets of a given type, passing type, page and limit to the repository
 * unchanged; no bounds are checked here.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.CatalogPage
import com.zalvinia.nexus.game.domain.model.SoundAsset
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetSoundsUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(type: String, page: Int, limit: Int): AppResult<CatalogPage<SoundAsset>> =
        repository.getSounds(type, page, limit)
}
