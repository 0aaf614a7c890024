/*
 * Pairs an unread flag with an unread count.
 */
package com.zalvinia.nexus.notifications.domain.model

data class MsgUnread(
    val hasUnread: Boolean,
    val unreadCount: Int
)
