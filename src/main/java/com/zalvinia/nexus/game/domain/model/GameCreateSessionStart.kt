/*
 * Pairs a required game id with an optional messagesJson string.
 */
package com.zalvinia.nexus.game.domain.model

data class GameCreateSessionStart(
    val gameId: String,
    val messagesJson: String?,
)
