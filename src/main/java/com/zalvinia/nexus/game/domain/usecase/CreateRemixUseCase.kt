/*
 * Creates a remix of an existing game by passing its id, replacement assets and extra blocks to
 * the repository and returning its String result.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.RemixAssetInput
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.serialization.json.JsonElement

class CreateRemixUseCase(private val repository: GameRepository) {
    /**
     * Both lists default to empty, so callers may remix with only the source id.
     */
    suspend operator fun invoke(
        sourceGameId: String,
        assets: List<RemixAssetInput> = emptyList(),
        blocks: List<JsonElement> = emptyList(),
    ): AppResult<String> {
        return repository.remixGame(sourceGameId, assets, blocks)
    }
}
