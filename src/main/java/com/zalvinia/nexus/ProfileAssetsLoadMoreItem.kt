package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.zalvinia.nexus.assets.presentation.AssetsUiState

/**
 * Dispara carregamento incremental; reinicia sempre que muda o número de [AssetsUiState.assets].
 */
@Composable
internal fun ProfileAssetsLoadMoreItem(
    state: AssetsUiState,
    onLoadMore: () -> Unit,
) {
    // Keyed on the count, so onLoadMore runs once per new size and again only after a page changes
    // the count; an empty list still triggers one load.
    LaunchedEffect(state.assets.size) { onLoadMore() }
}
