/*
 * A comment's like count and liked flag, plus its GameChangeInfo.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentLikeResponse(
    val commentId: String,
    val likesCount: Int,
    val isLiked: Boolean,
    val gameChange: GameChangeInfo
)
