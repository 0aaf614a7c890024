/*
 * One entry of a message list page, mapped from the list response by getMessages.
 */
package com.zalvinia.nexus.notifications.domain.model

/**
 * Only id and type are non-null; every other field may be absent.
 */
data class NotificationItem(
    val id: String,
    val type: NotificationType,
    val title: String?,
    val actionTitle: String?,
    val content: String?,
    val isRead: Boolean?,
    val actor: NotificationActor?,
    val post: NotificationPost?,
    val data: NotificationData?,
    val createdAt: String?
)
