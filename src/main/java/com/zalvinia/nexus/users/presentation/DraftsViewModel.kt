/*
 * Keeps a paged list of the user's draft games in a StateFlow for the UI, and applies deletes and
 * title edits to it only after the backend reports success. Every fetch goes through loadDrafts,
 * including those from preloadIfNeeded and refreshOnAppear. An in-flight flag and a page counter
 * allow one page request at a time. reset cancels a running load through its parent job before
 * restoring the empty state.
 */
package com.zalvinia.nexus.users.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.usecase.GetMyGamesUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DraftsViewModel(
    private val getMyGames: GetMyGamesUseCase,
    private val deleteGame: suspend (String) -> AppResult<Unit>,
    private val updateGameTitle: suspend (gameId: String, title: String) -> AppResult<Unit>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DraftsUiState())
    val uiState: StateFlow<DraftsUiState> = _uiState.asStateFlow()
    /**
     * Next page to request; it advances only after a successful load, so a failed page is retried
     * with the same number.
     */
    private var page = 1
    /**
     * While true, further loadDrafts calls are dropped, not queued; cleared when the load
     * coroutine finishes, or by reset.
     */
    private var isRequestInFlight = false
    private val pageSize = 20
    // Parent of the page loads, replaced on reset.
    private var loadsJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])

    fun loadDrafts(refresh: Boolean = false, silent: Boolean = false) {
        if (isRequestInFlight) return
        val snapshot = _uiState.value
        // A refresh ignores hasMore, so it can restart the list after appending has stopped.
        if (!refresh && !snapshot.hasMore) return

        isRequestInFlight = true
        val requestPage = if (refresh) 1 else page
        // Refreshing an empty list sets isLoading and a non-empty one sets isRefreshing; silent
        // suppresses both, but an append still sets isLoadingMore.
        _uiState.update {
            it.copy(
                isLoading = !silent && refresh && it.drafts.isEmpty(),
                isRefreshing = !silent && refresh && it.drafts.isNotEmpty(),
                isLoadingMore = !refresh,
                error = null,
            )
        }

        viewModelScope.launch(loadsJob) {
            when (val result = getMyGames(requestPage, pageSize, null, true)) {
                is AppResult.Success -> {
                    val items = result.value.items
                    // Appends to the drafts current at completion, not to the earlier snapshot, so
                    // a delete made meanwhile is kept.
                    val merged = if (refresh) items else _uiState.value.drafts + items
                    // distinctBy keeps the first occurrence, so an item repeated by a shifted page
                    // stays in its earlier position.
                    val deduped = merged.distinctBy { it.id }
                    _uiState.update {
                        it.copy(
                            drafts = deduped,
                            isLoading = false,
                            isRefreshing = false,
                            isLoadingMore = false,
                            // A full page is treated as a sign that more may follow.
                            hasMore = result.value.hasMore || items.size >= pageSize,
                            error = null,
                        )
                    }
                    // After a refresh of page 1 this becomes 2, so the next append asks for page
                    // 2.
                    page = requestPage + 1
                }
                is AppResult.Failure -> _uiState.update {
                    // A failure leaves the existing drafts and the page counter unchanged.
                    it.copy(isLoading = false, isRefreshing = false, isLoadingMore = false, error = result.error.message)
                }
            }
            isRequestInFlight = false
        }
    }

    fun preloadIfNeeded() {
        val current = _uiState.value
        // Skipped when drafts exist or a visible load is already running.
        if (current.drafts.isEmpty() && !current.isLoading && !current.isRefreshing) loadDrafts(refresh = true)
    }

    fun refreshOnAppear() {
        val hasData = _uiState.value.drafts.isNotEmpty()
        // With drafts already shown the refresh runs silently, so no loading indicator replaces
        // the list.
        loadDrafts(refresh = true, silent = hasData)
    }

    fun reset() {
        // Clearing the flag lets a new load start at once; a request already launched is cancelled,
        // so it cannot write into the fresh state.
        isRequestInFlight = false
        loadsJob.cancel()
        loadsJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        page = 1
        _uiState.value = DraftsUiState()
    }

    fun deleteDraft(gameId: String) {
        // Launched outside loadsJob, so reset does not cancel it; on failure the list is left as
        // it was.
        viewModelScope.launch {
            when (val result = deleteGame(gameId)) {
                is AppResult.Success -> _uiState.update { state ->
                    state.copy(drafts = state.drafts.filterNot { it.id == gameId })
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    fun updateCaption(gameId: String, title: String) {
        // The trimmed title is both sent and stored locally, so the list matches what was saved.
        val normalizedTitle = title.trim()
        viewModelScope.launch {
            when (val result = updateGameTitle(gameId, normalizedTitle)) {
                is AppResult.Success -> _uiState.update { state ->
                    state.copy(
                        drafts = state.drafts.map { draft ->
                            if (draft.id == gameId) {
                                draft.copy(title = normalizedTitle)
                            } else {
                                draft
                            }
                        },
                    )
                }
                is AppResult.Failure -> Unit
            }
        }
    }
}
