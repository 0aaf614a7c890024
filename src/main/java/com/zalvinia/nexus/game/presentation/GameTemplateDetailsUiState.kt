/*
 * Screen state for template details, keeping the template's loading and error apart from session
 * creation's busy flag, error and result.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameTemplate

data class GameTemplateDetailsUiState(
    val template: GameTemplate? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isCreating: Boolean = false,
    val createError: String? = null,
    val createdSession: GameCreateSessionStart? = null,
)
