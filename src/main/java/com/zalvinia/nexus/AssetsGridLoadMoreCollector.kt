/*
 * Flow collector that asks the view model for a non-refresh page of the given asset types as
 * emitted indexes near the list end.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.State
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.presentation.AssetsUiState
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import kotlinx.coroutines.flow.FlowCollector

private class AssetsGridLoadMoreCollector(
    private val vm: AssetsViewModel,
    private val types: List<UserAssetType>,
    private val state: State<AssetsUiState>,
) : FlowCollector<Int> {
    // Requests the next page once the visible index comes within 6 items of the end.
    override suspend fun emit(value: Int) {
        // With 40 assets the cutoff is 34, so index 33 returns early and 34 loads; the hasMore and
        // isLoading checks stop requests when paging is finished or in flight.
        if (
            !state.value.hasMore ||
            state.value.isLoading ||
            value < state.value.assets.size - 6
        ) {
            return
        }
        vm.loadAssets(types, isRefresh = false)
    }
}
