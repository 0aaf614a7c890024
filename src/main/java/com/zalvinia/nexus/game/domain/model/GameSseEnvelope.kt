/*
 * Pairs a parsed stream event with its numeric code and optional message.
 */
package com.zalvinia.nexus.game.domain.model

data class GameSseEnvelope(
    val code: Int,
    val message: String?,
    val event: GameSseEvent
)
