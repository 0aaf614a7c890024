/*
 * Tap handler that adds an asset's id to the shared selected-id list, or removes it if it is
 * already there, and writes a new list back to the state.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class ToggleAssetSelection(
    private val asset: UserAsset,
    private val selectedIdsDelegate: MutableState<List<String>>,
) : Function0<Unit> {
    override fun invoke() {
        var selectedIds by selectedIdsDelegate
        // Adding appends to the end, so the list order records the order of selection. Removing
        // keeps the other ids in order.
        selectedIds = if (asset.assetId in selectedIds) {
                            selectedIds - asset.assetId
                        } else {
                            selectedIds + asset.assetId
                        }
    }
}
