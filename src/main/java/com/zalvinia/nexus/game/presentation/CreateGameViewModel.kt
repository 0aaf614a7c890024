package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.usecase.CreateGameUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the create-game entry. Submits the prompt/blocks and exposes the new game's id
 * once it has been created.
 */
class CreateGameViewModel(
    private val createGame: CreateGameUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreateGameUiState())
    val uiState: StateFlow<CreateGameUiState> = _uiState.asStateFlow()

    /** Plain-text prompt (+ optional scene): wrapped as a single `type = "text"` block. */
    fun createFromPrompt(prompt: String, scene: GameCreationScene? = null) {
        // Trimming first means a prompt of only whitespace counts as empty and sends nothing.
        val text = prompt.trim()
        if (text.isEmpty()) return
        val block = kotlinx.serialization.json.buildJsonObject {
            put("type", kotlinx.serialization.json.JsonPrimitive("text"))
            put("data", kotlinx.serialization.json.buildJsonObject {
                put("content", kotlinx.serialization.json.JsonPrimitive(text))
            })
        }
        create(listOf(block), scene)
    }

    /** Already-built protocol blocks (+ optional scene). Non-object blocks are dropped; nothing happens if none remain. */
    fun createFromBlocks(
        blocks: List<kotlinx.serialization.json.JsonElement>,
        scene: GameCreationScene? = null,
    ) {
        // Any non-object element is discarded silently; for example, two strings and one object
        // send just that object.
        val objects = blocks.filterIsInstance<kotlinx.serialization.json.JsonObject>()
        if (objects.isEmpty()) return
        create(objects, scene)
    }

    private fun create(
        blocks: List<kotlinx.serialization.json.JsonElement>,
        scene: GameCreationScene?,
    ) {
        // Guards against double submit: a second call while a request is in flight is ignored, not
        // queued.
        if (_uiState.value.isCreating) return
        // Any earlier error is cleared at the start so a stale message does not show during the
        // new attempt.
        _uiState.update { it.copy(isCreating = true, error = null) }
        viewModelScope.launch {
            // Both branches reset isCreating; a success keeps any old error already cleared above.
            when (val result = createGame(blocks, scene)) {
                is AppResult.Success ->
                    _uiState.update { it.copy(isCreating = false, createdGameId = result.value.gameId) }
                is AppResult.Failure ->
                    _uiState.update { it.copy(isCreating = false, error = result.error.message) }
            }
        }
    }

    /** Clears the created game id once it has been handled. */
    fun consumeCreated() {
        // Without clearing, a new collector would read the same id again and repeat navigation.
        _uiState.update { it.copy(createdGameId = null) }
    }
}
