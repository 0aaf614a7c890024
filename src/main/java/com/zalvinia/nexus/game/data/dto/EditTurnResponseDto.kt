/*
 * Maps the JSON reply to a turn edit; a missing game_id or version decodes as null.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EditTurnResponseDto(
    @SerialName("game_id") val gameId: String? = null,
    val version: Int? = null,
)
