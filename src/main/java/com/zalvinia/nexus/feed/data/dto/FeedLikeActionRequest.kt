package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

/**
 * Encodes to {"action": "like"} or {"action": "unlike"}.
 */
@Serializable
data class FeedLikeActionRequest(
    val action: String,
)
