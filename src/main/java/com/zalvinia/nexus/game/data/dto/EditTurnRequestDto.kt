/*
 * Serializable request to edit a message, mapped to snake_case JSON keys.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class EditTurnRequestDto(
    @SerialName("message_id") val messageId: String,
    @SerialName("parent_version") val parentVersion: String? = null,
    val blocks: List<JsonElement>,
)
