/*
 * Holds the drafts screen's state: loaded games, separate flags for first load, refresh and
 * paging, and an optional error message.
 */
package com.zalvinia.nexus.users.presentation

import com.zalvinia.nexus.users.domain.model.Game

data class DraftsUiState(
    val drafts: List<Game> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val error: String? = null
)
