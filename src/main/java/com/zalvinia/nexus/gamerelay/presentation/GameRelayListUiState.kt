/*
 * Immutable relay-list screen state; page starts at 1 and error defaults to null.
 */
package com.zalvinia.nexus.gamerelay.presentation

import com.zalvinia.nexus.gamerelay.domain.model.GameRelayItem

data class GameRelayListUiState(
    val isLoading: Boolean = false,
    val relays: List<GameRelayItem> = emptyList(),
    val page: Int = 1,
    val error: String? = null,
)
