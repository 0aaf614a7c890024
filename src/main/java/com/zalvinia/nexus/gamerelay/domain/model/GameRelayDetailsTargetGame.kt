/*
 * Pairs a game id with a status kept as a raw String.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayDetailsTargetGame(
    val id: String,
    val status: String
)
