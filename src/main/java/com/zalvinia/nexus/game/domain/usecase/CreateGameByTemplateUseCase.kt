/*
 * Starts a template-based game creation session by forwarding the template id and its asset inputs
 * to the repository.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.game.domain.repository.GameRepository

class CreateGameByTemplateUseCase(private val repository: GameRepository) {
    /**
     * The session start result comes back unchanged, and the asset list is not checked here.
     */
    suspend operator fun invoke(
        templateId: String,
        assets: List<GameTemplateAssetInput>,
    ): AppResult<GameCreateSessionStart> {
        return repository.createGameByTemplate(templateId, assets)
    }
}
