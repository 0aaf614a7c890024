/*
 * Paging trigger for a lazy list. While composed, it calls viewModel.loadMore on first composition
 * and again after items.size changes, cancelling any earlier run of the effect.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.zalvinia.nexus.game.domain.model.SoundAsset
import com.zalvinia.nexus.game.presentation.SoundsViewModel

class SoundsLoadMoreItem(
    private val items: List<SoundAsset>,
    private val viewModel: SoundsViewModel,
) {
    // Requests the next page each time the item count changes.
    @Composable
    fun LazyItemScope.invoke() {
        LaunchedEffect(items.size) { viewModel.loadMore() }
    }
}
