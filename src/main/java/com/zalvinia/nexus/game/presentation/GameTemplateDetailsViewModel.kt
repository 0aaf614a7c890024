/*
 * Loads a game template and starts game creation from it, publishing each step through one
 * StateFlow. Both load and createFromTemplate set a busy flag, run a use case in viewModelScope,
 * and clear the flag in either result branch, storing the value or the failure message. Loading
 * and creating use separate flags and errors, so one doesn't block the other.
 * consumeCreatedSession clears the stored session once it has been handled.
 */
package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.game.domain.usecase.CreateGameByTemplateUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameTemplateDetailsUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameTemplateDetailsViewModel(
    initialTemplate: GameTemplate?,
    private val getGameTemplateDetails: GetGameTemplateDetailsUseCase,
    private val createGameByTemplate: CreateGameByTemplateUseCase,
) : ViewModel() {

    /**
     * Starts with initialTemplate, which stays in place if load fails because the failure branch
     * only changes isLoading and error.
     */
    private val _uiState = MutableStateFlow(GameTemplateDetailsUiState(template = initialTemplate))
    val uiState: StateFlow<GameTemplateDetailsUiState> = _uiState.asStateFlow()

    fun load(templateId: String) {
        // Calls made while a load is running are ignored until a result branch resets isLoading.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = getGameTemplateDetails(templateId)) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(isLoading = false, template = result.value) }
                }
                is AppResult.Failure -> {
                    _uiState.update { it.copy(isLoading = false, error = result.error.message) }
                }
            }
        }
    }

    fun createFromTemplate(templateId: String, assets: List<GameTemplateAssetInput>) {
        if (_uiState.value.isCreating) return
        if (assets.isEmpty()) {
            // With no assets, only createError is set: the use case isn't called and isCreating
            // stays false.
            _uiState.update { it.copy(createError = "No replace assets") }
            return
        }
        // Clears the previous session and error so they don't outlive this request.
        _uiState.update { it.copy(isCreating = true, createError = null, createdSession = null) }
        viewModelScope.launch {
            when (val result = createGameByTemplate(templateId, assets)) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(isCreating = false, createdSession = result.value) }
                }
                is AppResult.Failure -> {
                    _uiState.update { it.copy(isCreating = false, createError = result.error.message) }
                }
            }
        }
    }

    fun consumeCreatedSession() {
        _uiState.update { it.copy(createdSession = null) }
    }
}
