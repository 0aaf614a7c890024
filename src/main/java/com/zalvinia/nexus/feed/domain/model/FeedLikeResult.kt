/*
 * Holds one feed item's like state and its like count.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedLikeResult(
    val feedId: String,
    val isLiked: Boolean,
    val likesCount: Int
)
