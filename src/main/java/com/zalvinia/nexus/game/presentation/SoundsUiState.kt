package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.SoundAsset

/**
 * Loading flags and paging state are kept per tab, so switching tabs never clears or interrupts
 * the other tab's list.
 */
data class SoundsUiState(
    val selectedTab: SoundTab = SoundTab.Fx,

    val fx: List<SoundAsset> = emptyList(),
    val music: List<SoundAsset> = emptyList(),

    val isFxLoading: Boolean = false,
    val isFxLoadingMore: Boolean = false,
    val hasMoreFx: Boolean = false,

    val isMusicLoading: Boolean = false,
    val isMusicLoadingMore: Boolean = false,
    val hasMoreMusic: Boolean = false,
) {
    /**
     * Derived from selectedTab, so the visible list follows tab changes without being copied.
     */
    val currentItems: List<SoundAsset>
        get() = if (selectedTab == SoundTab.Fx) fx else music

    val isCurrentLoading: Boolean
        get() = if (selectedTab == SoundTab.Fx) isFxLoading else isMusicLoading
}
