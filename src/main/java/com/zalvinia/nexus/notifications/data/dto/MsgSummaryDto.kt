package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.Serializable

/**
 * Unread counts per scene; a missing count reads as 0.
 */
@Serializable
data class MsgSummaryDto(
    val all: Int = 0,
    val main: Int = 0,
    val likes: Int = 0,
    val comments: Int = 0,
    val followers: Int = 0
)
