/*
 * Optional extra fields attached to a notification; each defaults to null when the server leaves
 * it out, so an empty object parses.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NotificationDataDto(
    @SerialName("has_red_dot")
    val hasRedDot: Boolean? = null,
    @SerialName("comment_id")
    val commentId: String? = null,
    @SerialName("game_id")
    val gameId: String? = null,
    @SerialName("anchor_relay_id")
    val anchorRelayId: String? = null,
)
