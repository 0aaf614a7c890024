/*
 * Holds the immutable state of the sounds screen: the selected tab plus, for each of the Fx and
 * Music tabs, its own item list, loading flags, more-pages flag and error, with derived getters
 * that return the visible tab's values.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.SoundAsset

data class SoundsUiState(
    val selectedTab: SoundTab = SoundTab.Fx,

    val fx: List<SoundAsset> = emptyList(),
    val music: List<SoundAsset> = emptyList(),

    val isFxLoading: Boolean = false,
    val isFxLoadingMore: Boolean = false,
    val hasMoreFx: Boolean = false,
    val fxError: String? = null,

    val isMusicLoading: Boolean = false,
    val isMusicLoadingMore: Boolean = false,
    val hasMoreMusic: Boolean = false,
    val musicError: String? = null,
) {
    /**
     * Any tab other than Fx yields the Music values, here and in the getters below.
     */
    val currentItems: List<SoundAsset>
        get() = if (selectedTab == SoundTab.Fx) fx else music

    val isCurrentLoading: Boolean
        get() = if (selectedTab == SoundTab.Fx) isFxLoading else isMusicLoading

    /** The last load error of the visible tab; null once a load of that tab succeeds. */
    val currentError: String?
        get() = if (selectedTab == SoundTab.Fx) fxError else musicError

    val currentHasMore: Boolean
        get() = if (selectedTab == SoundTab.Fx) hasMoreFx else hasMoreMusic
}
