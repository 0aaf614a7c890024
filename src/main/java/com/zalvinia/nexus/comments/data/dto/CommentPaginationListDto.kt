package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A cursor page of comments or replies; authors are keyed by user id and may be missing.
 */
@Serializable
data class CommentPaginationListDto(
    @SerialName("list") val list: List<CommentDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("authors") val authors: Map<String, CommentAuthorDto>? = null,
    @SerialName("total") val total: Int = 0,
)
