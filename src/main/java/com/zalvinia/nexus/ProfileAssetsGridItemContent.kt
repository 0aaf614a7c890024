/*
 * Renders one grid tile for an asset, passing its selection order and callbacks bound to that
 * asset's id.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import com.zalvinia.nexus.assets.domain.model.UserAsset

@Composable
internal fun ProfileAssetsGridItemContent(
    asset: UserAsset,
    selectedIds: List<String>,
    isManaging: Boolean,
    onToggleSelect: (String) -> Unit,
    onAssetClick: (UserAsset) -> Unit,
) {
    // 1-based position in the selection, or null when not selected
    val selectedIndex = selectedIds.indexOf(asset.assetId).takeIf { it >= 0 }?.plus(1)
    // Example: with selectedIds [x, y, z], tile y shows 2.
    ProfileAssetTile(
        asset,
        isManaging,
        selectedIndex,
        { onToggleSelect(asset.assetId) },
        { onAssetClick(asset) },
    )
}
