/*
 * Loads game templates page by page into one state flow. refresh and preloadIfNeeded request page
 * 1 and replace the list, while loadMore requests the next page and appends to it. Each path goes
 * through load, which sets the matching loading flag and clears the error before launching the use
 * case, then writes either the merged items with paging data or the error message back.
 */
package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.GetGameTemplatesUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CreateTemplateViewModel(
    private val getGameTemplates: GetGameTemplatesUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreateTemplateUiState())
    val uiState: StateFlow<CreateTemplateUiState> = _uiState.asStateFlow()

    fun refresh(limit: Int = DEFAULT_LIMIT) {
        load(page = 1, limit = limit, append = false)
    }

    fun preloadIfNeeded(limit: Int = DEFAULT_LIMIT) {
        val state = _uiState.value
        if (state.templates.isEmpty() && !state.isRefreshing && !state.isLoadingMore) {
            load(page = 1, limit = limit, append = false)
        }
    }

    fun loadMore(limit: Int = DEFAULT_LIMIT) {
        val state = _uiState.value
        // Nothing happens while either load flag is set or the last response reported no further
        // pages.
        if (state.isRefreshing || state.isLoadingMore || !state.hasMore) return
        // The next page is one past the stored page, so it is page 2 after a refresh stored page
        // 1.
        load(page = state.page + 1, limit = limit, append = true)
    }

    private fun load(page: Int, limit: Int, append: Boolean) {
        _uiState.update { current ->
            current.copy(
                isRefreshing = !append,
                isLoadingMore = append,
                error = null,
            )
        }
        viewModelScope.launch {
            when (val result = getGameTemplates(page = page, limit = limit)) {
                is AppResult.Success -> {
                    val catalog = result.value
                    _uiState.update { current ->
                        current.copy(
                            templates = if (append) {
                                appendDistinctTemplates(current.templates, catalog.items)
                            } else {
                                // A refresh replaces the list and keeps only the first template
                                // for each repeated id.
                                catalog.items.distinctBy { it.id }
                            },
                            page = catalog.page ?: page,
                            hasMore = catalog.hasMore ?: false,
                            isRefreshing = false,
                            isLoadingMore = false,
                        )
                    }
                }
                is AppResult.Failure -> {
                    // Existing templates and page are kept; only the flags are cleared and the
                    // message is stored.
                    _uiState.update { current ->
                        current.copy(
                            isRefreshing = false,
                            isLoadingMore = false,
                            error = result.error.message,
                        )
                    }
                }
            }
        }
    }

    private companion object {
        const val DEFAULT_LIMIT = 20
    }
}
