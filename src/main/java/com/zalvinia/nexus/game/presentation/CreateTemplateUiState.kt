/*
 * Immutable snapshot of the paged template list, the last loaded page, and the loading and error
 * flags.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameTemplate

data class CreateTemplateUiState(
    val templates: List<GameTemplate> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
)
