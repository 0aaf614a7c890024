/*
 * Serializable error body with two optional fields; messageId uses the serialized key message_id.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GameSseErrorDto(
    val message: String? = null,
    @SerialName("message_id")
    val messageId: String? = null
)
