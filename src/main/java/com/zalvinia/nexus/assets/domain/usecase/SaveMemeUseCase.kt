/*
 * Saves a meme by forwarding the source asset id, source type and source id to the repository in
 * the same order, and returns its result.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.model.MemeSaveSourceType
import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class SaveMemeUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(
        sourceAssetId: String,
        sourceType: MemeSaveSourceType,
        sourceId: String,
    ) = repository.saveMeme(sourceAssetId, sourceType, sourceId)
}
