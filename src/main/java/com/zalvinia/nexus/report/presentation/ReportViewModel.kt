/*
 * Drives the report screen through a single ReportUiState flow. init starts loadReasons,
 * selectReason updates the selection, and submit sends the chosen reason. Both requests run in
 * viewModelScope: each sets a busy flag first, clears that flag on either result, and puts a
 * failure's message into error.
 */
package com.zalvinia.nexus.report.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.usecase.GetReportReasonsUseCase
import com.zalvinia.nexus.moderation.domain.usecase.SubmitReportUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * One report screen for one target: loads the reasons for the target's kind, keeps the selected
 * reason and submits it.
 */
class ReportViewModel(
    target: ReportTarget,
    private val getReportReasonsUseCase: GetReportReasonsUseCase,
    private val submitReportUseCase: SubmitReportUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportUiState(target = target))
    val uiState: StateFlow<ReportUiState> = _uiState.asStateFlow()

    init {
        loadReasons()
    }

    fun loadReasons() {
        if (_uiState.value.isLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = getReportReasonsUseCase(_uiState.value.target.kind)) {
                is AppResult.Success -> _uiState.update {
                    // A fresh reason list clears the selection, since an old index would point
                    // into the previous list.
                    it.copy(isLoading = false, reasons = result.value, selectedIndex = null)
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun selectReason(index: Int) {
        _uiState.update { it.selectReason(index) }
    }

    fun submit() {
        val state = _uiState.value
        // Nothing is sent unless isSubmitEnabled holds, and nothing is sent again after a
        // successful submit.
        if (!state.isSubmitEnabled || state.didSubmit) return
        // submitPayloadOrNull supplies the target, the reason code and optional content; null
        // means no request is made.
        val payload = state.submitPayloadOrNull() ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, error = null) }
            // Missing content is sent as an empty string and the client context as an empty JSON
            // object; success sets didSubmit, which blocks later submits.
            when (
                val result = submitReportUseCase(
                    target = payload.target,
                    reasonCode = payload.reasonCode,
                    content = payload.content.orEmpty(),
                    clientContext = JsonObject(emptyMap()),
                )
            ) {
                is AppResult.Success -> _uiState.update { it.copy(isSubmitting = false, didSubmit = true) }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isSubmitting = false, error = result.error.message)
                }
            }
        }
    }
}
