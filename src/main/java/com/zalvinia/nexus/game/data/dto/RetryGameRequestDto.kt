/*
 * Serializable retry request carrying an optional parent version and message id.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * parentVersion uses the JSON key `version`; either field left out of the JSON decodes as null.
 */
@Serializable
data class RetryGameRequestDto(
    @SerialName("version") val parentVersion: String? = null,
    @SerialName("message_id") val messageId: String? = null
)
