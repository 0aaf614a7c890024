/*
 * Request body for marking messages read, serialized as a JSON object whose message_ids key holds
 * the ID list.
 */
package com.zalvinia.nexus.notifications.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkAsReadRequest(
    @SerialName("message_ids")
    val messageIds: List<String>
)
