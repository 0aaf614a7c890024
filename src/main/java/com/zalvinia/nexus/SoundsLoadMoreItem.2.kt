package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.zalvinia.nexus.game.domain.model.SoundAsset
import com.zalvinia.nexus.game.presentation.SoundsViewModel

// Requests the next page whenever the number of loaded items changes.
@Composable
internal fun LazyItemScope.SoundsLoadMoreItem(items: List<SoundAsset>, viewModel: SoundsViewModel) {
    // Keying on size relaunches only when the list grows or shrinks, so an unchanged page count
    // triggers no repeat request.
    LaunchedEffect(items.size) {
        viewModel.loadMore()
    }
}
