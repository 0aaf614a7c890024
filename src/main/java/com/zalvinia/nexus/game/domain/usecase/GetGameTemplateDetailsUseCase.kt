/*
 * Loads one game template by its id from the repository and returns the AppResult<GameTemplate> as
 * received, with no mapping in between.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetGameTemplateDetailsUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(id: String): AppResult<GameTemplate> =
        repository.getGameTemplateDetails(id)
}
