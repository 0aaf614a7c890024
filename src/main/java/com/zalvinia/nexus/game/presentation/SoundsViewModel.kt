/*
 * Keeps two independent paged lists, Fx and Music, each with its own page counter, in-flight flag
 * and loading and error fields in one SoundsUiState flow. The public calls decide from the
 * selected tab and current state whether a first or next page is needed, then hand off to loadFx
 * or loadMusic. Those launch in viewModelScope, call GetSoundsUseCase with the tab's apiType, and
 * merge the page or record the error.
 */
package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.GetSoundsUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SoundsViewModel(
    private val getSounds: GetSoundsUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SoundsUiState())
    val uiState: StateFlow<SoundsUiState> = _uiState.asStateFlow()

    /**
     * Last page number stored per tab; a refresh requests page 1 and a loadMore requests this
     * number plus one.
     */
    private var fxPage = 1
    private var musicPage = 1
    private val pageSize = 20

    /**
     * Set before the coroutine starts and cleared after the result is applied, so another load of
     * the same tab in between is ignored.
     */
    private var fxInFlight = false
    private var musicInFlight = false

    /**
     * Fetches the first Fx page only while the Fx list is empty, so calls after data arrives do
     * nothing; Music loads on its first selection.
     */
    fun load() {
        if (_uiState.value.fx.isEmpty()) loadFx(isRefresh = true)
    }

    fun selectTab(tab: SoundTab) {
        val previous = _uiState.value.selectedTab
        _uiState.update { it.copy(selectedTab = tab) }

        // Reselecting the current tab loads nothing; switching loads only when that tab has no
        // items, so a filled tab keeps its list.
        if (tab == previous) return
        when (tab) {
            SoundTab.Fx -> if (_uiState.value.fx.isEmpty()) loadFx(isRefresh = true)
            SoundTab.Music -> if (_uiState.value.music.isEmpty()) loadMusic(isRefresh = true)
        }
    }

    fun loadMore() {
        // Next-page requests need the tab's hasMore flag, which stays false until a successful
        // load reports more pages.
        when (_uiState.value.selectedTab) {
            SoundTab.Fx -> if (_uiState.value.hasMoreFx && !fxInFlight) loadFx(isRefresh = false)
            SoundTab.Music -> if (_uiState.value.hasMoreMusic && !musicInFlight) loadMusic(isRefresh = false)
        }
    }

    /**
     * Repeats the failed load of the visible tab: the first page when its list is empty, else the
     * next page.
     */
    fun retry() {
        when (_uiState.value.selectedTab) {
            SoundTab.Fx -> loadFx(isRefresh = _uiState.value.fx.isEmpty())
            SoundTab.Music -> loadMusic(isRefresh = _uiState.value.music.isEmpty())
        }
    }

    private fun loadFx(isRefresh: Boolean) {
        if (fxInFlight) return
        fxInFlight = true

        viewModelScope.launch {
            // Example: with fxPage at 3, a loadMore requests page 4, while a refresh always
            // requests page 1.
            val nextPage = if (isRefresh) 1 else fxPage + 1

            _uiState.update {
                if (isRefresh) it.copy(isFxLoading = true) else it.copy(isFxLoadingMore = true)
            }

            when (val result = getSounds(SoundTab.Fx.apiType, nextPage, pageSize)) {
                is AppResult.Success -> {
                    val page = result.value
                    // Uses the page number from the response; when it is null, the requested
                    // number is stored instead.
                    fxPage = page.page ?: nextPage

                    _uiState.update {
                        val merged = if (isRefresh) page.items else (it.fx + page.items)
                        // distinctBy keeps the first item for each assetId, so existing [a, b]
                        // plus page [b, c] becomes [a, b, c].
                        val distinct = merged.distinctBy { item -> item.assetId }

                        // A null hasMore counts as no more pages, which stops later loadMore calls
                        // for this tab.
                        it.copy(
                            fx = distinct,
                            isFxLoading = false,
                            isFxLoadingMore = false,
                            hasMoreFx = page.hasMore ?: false,
                            fxError = null,
                        )
                    }
                }
                is AppResult.Failure -> {
                    // On failure the list and page counter stay as they were, so the next loadMore
                    // or retry requests the same page.
                    _uiState.update { it.copy(isFxLoading = false, isFxLoadingMore = false, fxError = result.error.message) }
                }
            }

            fxInFlight = false
        }
    }

    /**
     * Mirrors loadFx with the Music list, page counter, in-flight flag and state fields.
     */
    private fun loadMusic(isRefresh: Boolean) {
        if (musicInFlight) return
        musicInFlight = true

        viewModelScope.launch {
            val nextPage = if (isRefresh) 1 else musicPage + 1

            _uiState.update {
                if (isRefresh) it.copy(isMusicLoading = true) else it.copy(isMusicLoadingMore = true)
            }

            when (val result = getSounds(SoundTab.Music.apiType, nextPage, pageSize)) {
                is AppResult.Success -> {
                    val page = result.value
                    musicPage = page.page ?: nextPage

                    _uiState.update {
                        val merged = if (isRefresh) page.items else (it.music + page.items)
                        val distinct = merged.distinctBy { item -> item.assetId }

                        it.copy(
                            music = distinct,
                            isMusicLoading = false,
                            isMusicLoadingMore = false,
                            hasMoreMusic = page.hasMore ?: false,
                            musicError = null,
                        )
                    }
                }
                is AppResult.Failure -> {
                    _uiState.update { it.copy(isMusicLoading = false, isMusicLoadingMore = false, musicError = result.error.message) }
                }
            }

            musicInFlight = false
        }
    }
}
