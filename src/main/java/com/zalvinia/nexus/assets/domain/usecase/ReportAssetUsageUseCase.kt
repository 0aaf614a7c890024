/*
 * Reports that the given assets were used by forwarding the id list unchanged to the repository.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class ReportAssetUsageUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(assetIds: List<String>) =
        repository.reportAssetUsage(assetIds)
}
