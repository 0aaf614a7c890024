/*
 * Exposes moderation state as a StateFlow and updates it from three use cases: report reasons,
 * blocked users and report submission. Each public action launches in viewModelScope, sets its
 * busy flag and clears the error first, then copies either the use-case value or the failure
 * message into the state. The two loads share the isLoading flag, while submission has its own
 * isSubmittingReport flag. After a successful submission the target id stays in state until
 * clearReportResult is called.
 */
package com.zalvinia.nexus.moderation.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.usecase.GetReportReasonsUseCase
import com.zalvinia.nexus.moderation.domain.usecase.ListBlockedUsersUseCase
import com.zalvinia.nexus.moderation.domain.usecase.SubmitReportUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class ModerationViewModel(
    private val getReportReasons: GetReportReasonsUseCase,
    private val listBlockedUsers: ListBlockedUsersUseCase,
    private val submitReportUseCase: SubmitReportUseCase,
) : ViewModel() {

    /**
     * All writes go through update, which applies each copy to the latest state atomically.
     */
    private val _uiState = MutableStateFlow(ModerationUiState())
    val uiState: StateFlow<ModerationUiState> = _uiState.asStateFlow()

    fun loadReportReasons(targetType: ReportTarget.Kind) {
        viewModelScope.launch {
            // The error is cleared before the call so an old failure is not shown next to new
            // data.
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = getReportReasons(targetType)) {
                is AppResult.Success -> _uiState.update {
                    it.copy(isLoading = false, reportReasons = result.value)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun loadBlockedUsers() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = listBlockedUsers()) {
                is AppResult.Success -> _uiState.update {
                    it.copy(isLoading = false, blockedUsers = result.value)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun submitReport(
        target: ReportTarget,
        reasonCode: String,
        content: String? = null,
        clientContext: JsonObject? = null,
    ) {
        viewModelScope.launch {
            // Clearing reportSubmittedTargetId first means a second report on the same target
            // moves it from null back to the id, so collectors still see a new success.
            _uiState.update { it.copy(isSubmittingReport = true, reportSubmittedTargetId = null, error = null) }
            // A null content is sent as an empty string, and a null clientContext is sent as an
            // empty JSON object.
            when (val result = submitReportUseCase(target, reasonCode, content.orEmpty(), clientContext ?: JsonObject(emptyMap()))) {
                is AppResult.Success -> _uiState.update {
                    it.copy(isSubmittingReport = false, reportSubmittedTargetId = target.id)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isSubmittingReport = false, error = result.error.message)
                }
            }
        }
    }

    /**
     * Lets the UI mark the success as handled without changing the lists, the flags or the error.
     */
    fun clearReportResult() {
        _uiState.update { it.copy(reportSubmittedTargetId = null) }
    }
}
