/*
 * Returns the repository's Flow of AssetGenEvent for video generation from a prompt and an
 * optional single reference asset, which defaults to null.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.coroutines.flow.Flow

class GenerateVideoUseCase(private val repository: GameRepository) {
    operator fun invoke(prompt: String, referenceAssetId: String? = null): Flow<AssetGenEvent> =
        repository.generateVideo(prompt, referenceAssetId)
}
