/*
 * Deletes several user assets in one batch call by forwarding the id list to the repository.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class DeleteUserAssetsUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(assetIds: List<String>) =
        repository.deleteUserAssets(assetIds)
}
