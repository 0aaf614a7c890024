package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Read without the BaseResponseDto envelope. Only error_message and session may be absent; the
 * session is kept raw because only its presence is used.
 */
@Serializable
data class GameStatusDto(
    val id: String,
    @SerialName("agent_game_id") val agentGameId: String,
    @SerialName("user_id") val userId: String,
    val prompt: String,
    val status: String,
    val pipeline: String,
    @SerialName("error_message") val errorMessage: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    val session: JsonElement? = null,
)
