package com.zalvinia.nexus.notifications.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.usecase.ClearRedDotUseCase
import com.zalvinia.nexus.notifications.domain.usecase.DeleteNotificationUseCase
import com.zalvinia.nexus.notifications.domain.usecase.GetMsgSummaryUseCase
import com.zalvinia.nexus.notifications.domain.usecase.GetNotificationsUseCase
import com.zalvinia.nexus.notifications.domain.usecase.MarkNotificationReadUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Activity list and unread summary. Every summary that arrives is published as the unread total
 * through AppEventBus, which drives the Activity tab badge.
 */
class NotificationViewModel(
    private val getNotificationsUseCase: GetNotificationsUseCase,
    private val getMsgSummaryUseCase: GetMsgSummaryUseCase,
    private val markNotificationReadUseCase: MarkNotificationReadUseCase,
    private val clearRedDotUseCase: ClearRedDotUseCase,
    private val deleteNotificationUseCase: DeleteNotificationUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationUiState())
    val uiState: StateFlow<NotificationUiState> = _uiState.asStateFlow()

    private var page = 1
    private val pageSize = 20
    private var isRequestInFlight = false
    // Parent of the page and summary loads, replaced on reset.
    private var loadsJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])
    // Deleted ids stay out of every page, even one read before the server deleted them.
    private val deletedIds = mutableSetOf<String>()

    fun preloadIfNeeded() {
        val current = _uiState.value
        if (!current.hasLoaded && !current.isLoading) refresh()
    }

    fun refreshOnAppear() {
        // With items already shown, the refresh runs without the loading indicator.
        refresh(silent = _uiState.value.items.isNotEmpty())
    }

    fun reset() {
        isRequestInFlight = false
        loadsJob.cancel()
        loadsJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        page = 1
        _uiState.value = NotificationUiState()
    }

    fun selectScene(scene: MsgScene) {
        if (scene == _uiState.value.scene && _uiState.value.hasLoaded) return
        isRequestInFlight = false
        page = 1
        _uiState.value = NotificationUiState(scene = scene, summary = _uiState.value.summary)
        refresh()
    }

    fun refresh(silent: Boolean = false) {
        loadSummary()
        loadPage(refresh = true, silent = silent)
    }

    fun loadMore() {
        if (!_uiState.value.hasMore) return
        loadPage(refresh = false, silent = false)
    }

    fun loadSummary() {
        viewModelScope.launch(loadsJob) {
            when (val result = getMsgSummaryUseCase()) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(summary = result.value) }
                    AppEventBus.emitMsgUnreadAll(result.value.all)
                }
                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Marks an unread notification read; the item shows as read at once and the summary is
     * reloaded after the server confirms.
     */
    fun markRead(item: NotificationItem) {
        if (item.isRead == true) return
        _uiState.update { state ->
            state.copy(items = state.items.map { if (it.id == item.id) it.copy(isRead = true) else it })
        }
        viewModelScope.launch {
            when (markNotificationReadUseCase(listOf(item.id))) {
                is AppResult.Success -> loadSummary()
                is AppResult.Failure -> _uiState.update { state ->
                    state.copy(items = state.items.map { if (it.id == item.id) it.copy(isRead = item.isRead) else it })
                }
            }
        }
    }

    fun clearRedDot(scene: MsgScene) {
        viewModelScope.launch {
            when (clearRedDotUseCase(scene)) {
                is AppResult.Success -> loadSummary()
                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * The item leaves the list only once the server has deleted it.
     */
    fun deleteNotification(item: NotificationItem) {
        viewModelScope.launch {
            when (val result = deleteNotificationUseCase(item.id)) {
                is AppResult.Success -> {
                    deletedIds += item.id
                    _uiState.update { state -> state.copy(items = state.items.filterNot { it.id == item.id }) }
                    loadSummary()
                }
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error.message) }
            }
        }
    }

    private fun loadPage(refresh: Boolean, silent: Boolean) {
        // One page request at a time; a second call while one runs is dropped.
        if (isRequestInFlight) return
        isRequestInFlight = true
        val requestPage = if (refresh) 1 else page + 1
        val scene = _uiState.value.scene
        _uiState.update {
            if (refresh) it.copy(isLoading = !silent, error = null) else it.copy(isLoadingMore = true, error = null)
        }
        viewModelScope.launch(loadsJob) {
            when (val result = getNotificationsUseCase(requestPage, pageSize, scene)) {
                is AppResult.Success -> {
                    page = result.value.page
                    _uiState.update { state ->
                        val merged = if (refresh) result.value.items else state.items + result.value.items
                        state.copy(
                            items = merged.distinctBy { it.id }.filterNot { it.id in deletedIds },
                            hasMore = result.value.hasMore,
                            isLoading = false,
                            isLoadingMore = false,
                            hasLoaded = true,
                        )
                    }
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, isLoadingMore = false, error = result.error.message)
                }
            }
            isRequestInFlight = false
        }
    }
}
