/*
 * Screen state for game details: the game, busy flags for loading, publishing and draft saving,
 * completion flags and an error.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.Game

data class GameDetailsUiState(
    val game: Game? = null,
    val isLoading: Boolean = false,
    val isPublishing: Boolean = false,
    val isSavingDraft: Boolean = false,
    val publishCompleted: Boolean = false,
    val draftSaved: Boolean = false,
    val titleUpdateCompleted: Boolean = false,
    val error: String? = null,
)
