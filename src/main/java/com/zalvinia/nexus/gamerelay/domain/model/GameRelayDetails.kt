/*
 * Holds one relay's type, game, turns and nullable last active turn id.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayDetails(
    val relayId: String,
    val relayType: GameRelayType,
    val gameId: String,
    val lastActiveTurnId: String?,
    val turns: List<GameRelayTurn>
)
