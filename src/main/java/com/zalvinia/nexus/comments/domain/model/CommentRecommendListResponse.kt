/*
 * Wraps a plain list of CommentRecommendResponse entries with no extra metadata.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentRecommendListResponse(
    val list: List<CommentRecommendResponse>
)
