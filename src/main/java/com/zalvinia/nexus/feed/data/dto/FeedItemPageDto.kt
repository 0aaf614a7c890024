package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

/**
 * One page of feed items; pagination is required.
 */
@Serializable
data class FeedItemPageDto(
    val list: List<FeedItemDto> = emptyList(),
    val pagination: FeedPaginationDto,
)
