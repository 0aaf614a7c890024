/*
 * Unread flag and count from the server; a missing field reads as false or 0.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MsgUnreadDto(
    @SerialName("has_unread")
    val hasUnread: Boolean = false,
    @SerialName("unread_count")
    val unreadCount: Int = 0
)
