/*
 * One page of comments with next cursor, hasMore flag, optional author map, and total.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentPaginationList(
    val list: List<Comment>,
    val nextCursor: String?,
    val hasMore: Boolean,
    val authors: Map<String, CommentAuthor>?,
    val total: Int
)
