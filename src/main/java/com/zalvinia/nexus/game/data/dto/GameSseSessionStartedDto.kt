/*
 * Payload of session_started; a missing game_id makes decoding fail.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameSseSessionStartedDto(
    @SerialName("game_id") val gameId: String,
)
