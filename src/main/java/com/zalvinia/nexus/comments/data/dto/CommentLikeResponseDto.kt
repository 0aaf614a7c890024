/*
 * Result of a comment like call: the comment's new like count and liked flag, plus the game's
 * changed fields.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentLikeResponseDto(
    @SerialName("comment_id") val commentId: String,
    @SerialName("likes_count") val likesCount: Int,
    @SerialName("is_liked") val isLiked: Boolean,
    @SerialName("game_change") val gameChange: GameChangeInfoDto,
)
