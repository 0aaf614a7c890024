/*
 * Returns the repository's Flow of AssetGenEvent for image generation; the method is not suspend,
 * so results arrive only through collecting that flow.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.coroutines.flow.Flow

class GenerateImageUseCase(private val repository: GameRepository) {
    /**
     * Reference ids default to empty and assetType defaults to null.
     */
    operator fun invoke(
        prompt: String,
        referenceAssetIds: List<String> = emptyList(),
        assetType: String? = null,
    ): Flow<AssetGenEvent> = repository.generateImage(prompt, referenceAssetIds, assetType)
}
