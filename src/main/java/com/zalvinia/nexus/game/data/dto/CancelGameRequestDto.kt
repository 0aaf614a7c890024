/*
 * Serializable pair of required strings, with messageId written and read under the JSON key
 * message_id.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancelGameRequestDto(
    @SerialName("message_id") val messageId: String,
    val version: String
)
