/*
 * Start-session response: game_id is required, while messages stays as raw, untyped JSON or null.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GameCreateSessionStartResponseDto(
    @SerialName("game_id") val gameId: String,
    val messages: JsonElement? = null,
)
