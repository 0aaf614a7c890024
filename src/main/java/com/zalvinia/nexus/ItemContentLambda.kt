/*
 * Draws one grid cell. It casts the item at the index to an asset, works out its selection slot
 * from the shared id list, and hands the tile a toggle that edits that list.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zalvinia.nexus.assets.domain.model.UserAsset

class ItemContentLambda(
    private val items: List<*>,
    private val selectedIds: MutableState<List<String>>
) {

    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val asset = items[index] as UserAsset
        // 1-based position of the asset in the selection, or null when it is not selected
        val slotNumber = selectedIds.value.indexOf(asset.assetId).takeIf { it >= 0 }?.plus(1)

        // Keyed on the asset, so the same toggle is kept across recompositions instead of being
        // rebuilt each pass.
        val toggle = remember(asset) {
            SelectAssetToggle(asset, selectedIds)
        }

        UploadAssetTile(asset = asset, slotNumber = slotNumber, onToggle = toggle)
    }
}
