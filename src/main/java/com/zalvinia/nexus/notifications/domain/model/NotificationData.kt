/*
 * Optional extra fields of a notification; any of them may be null.
 */
package com.zalvinia.nexus.notifications.domain.model

data class NotificationData(
    val hasRedDot: Boolean?,
    val commentId: String?,
    val gameId: String?,
    val anchorRelayId: String?
)
