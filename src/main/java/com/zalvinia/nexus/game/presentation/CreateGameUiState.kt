package com.zalvinia.nexus.game.presentation

/** Create-game submit state. */
data class CreateGameUiState(
    val isCreating: Boolean = false,
    val createdGameId: String? = null,
    val error: String? = null,
)
