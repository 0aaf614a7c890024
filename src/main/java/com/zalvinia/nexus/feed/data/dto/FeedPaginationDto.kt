package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * page is 1-based; a missing has_more_current decodes as false, which ends paging.
 */
@Serializable
data class FeedPaginationDto(
    val page: Int = 1,
    val limit: Int = 20,
    val total: Int = 0,
    @SerialName("total_pages") val totalPages: Int = 0,
    @SerialName("has_more_current") val hasMoreCurrent: Boolean = false,
)
