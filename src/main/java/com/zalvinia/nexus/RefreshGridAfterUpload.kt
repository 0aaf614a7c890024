/*
 * Reloads the recently used assets grid for the given types after a short pause.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import kotlinx.coroutines.delay

private suspend fun refreshGridAfterUpload(
    viewModel: AssetsViewModel,
    gridTypes: List<UserAssetType>,
) {
    // Wait briefly before reloading the grid
    delay(500)
    // The reload is limited to gridTypes, uses the RecentUsedAssets scene and sets the refresh
    // flag.
    viewModel.loadAssets(
        types = gridTypes,
        isRefresh = true,
        scene = UserAssetScene.RecentUsedAssets,
    )
}
