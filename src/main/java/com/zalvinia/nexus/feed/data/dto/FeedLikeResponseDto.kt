package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The like state and count the server recorded for the feed item.
 */
@Serializable
data class FeedLikeResponseDto(
    @SerialName("feed_id") val feedId: String,
    @SerialName("is_liked") val isLiked: Boolean = false,
    @SerialName("likes_count") val likesCount: Int = 0,
)
