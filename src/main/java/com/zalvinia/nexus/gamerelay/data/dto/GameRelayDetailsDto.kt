package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// DTOs — raw JSON shapes
// ---------------------------------------------------------------------------

/** Full relay detail with its turns. */
@Serializable
data class GameRelayDetailsDto(
    @SerialName("relay_id")           val relayId: String,
    @SerialName("relay_type")         val relayType: String = "unknown",
    @SerialName("game_id")            val gameId: String,
    @SerialName("last_active_turn_id") val lastActiveTurnId: String? = null,
    val turns: List<GameRelayTurnDto> = emptyList(),
)
