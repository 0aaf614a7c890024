/*
 * Result of marking messages read, mapped from the markAsRead response.
 */
package com.zalvinia.nexus.notifications.domain.model

data class MsgReadResponse(
    val updated: Int
)
