/*
 * Turns the asset UI state into lazy grid content: invoke adds one keyed tile per asset, wired to
 * the selection and click callbacks, then one trailing item that requests more assets.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.presentation.AssetsUiState

class ProfileAssetsGridBuilder(
    private val state: AssetsUiState,
    private val selectedIds: List<String>,
    private val isManaging: Boolean,
    private val onToggleSelect: (String) -> Unit,
    private val onAssetClick: (UserAsset) -> Unit,
    private val onLoadMore: () -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        // Keys by assetId so each tile keeps its state as pages are appended; lazy grid keys must
        // be unique, so repeated ids fail.
        gridScope.items(state.assets, key = { it.assetId }) { asset ->
            ProfileAssetsGridItemContent(asset, selectedIds, isManaging, onToggleSelect, onAssetClick)
        }
        // Trailing item that asks for the next page whenever the asset count changes
        gridScope.item {
            ProfileAssetsLoadMoreItem(state, onLoadMore)
        }
    }
}
