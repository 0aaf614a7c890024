/*
 * Adds or removes one asset's id in the shared selection list, whose order sets the tile slot
 * numbers.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset

class SelectAssetToggle(
    private val asset: UserAsset,
    private val selectedIds: MutableState<List<String>>
) : () -> Unit {

    override fun invoke() {
        // Assigns a new list so the state change is seen; removing "a" from [a, b] moves b's slot
        // from 2 to 1.
        selectedIds.value = if (selectedIds.value.contains(asset.assetId)) {
            selectedIds.value - asset.assetId
        } else {
            selectedIds.value + asset.assetId
        }
    }
}
