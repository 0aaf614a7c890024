/*
 * Reports the given asset IDs through a use case built anew on each call, ignoring failures.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.usecase.ReportAssetUsageUseCase

suspend fun reportAssetUsage(ids: List<String>) {
    runCatching {
        ReportAssetUsageUseCase(AppRuntimeGraph.assetsRepository)(ids)
    }
}
