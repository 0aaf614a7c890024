/*
 * Holds one comment as read from or written to JSON through kotlinx.serialization, mapping
 * snake_case keys onto Kotlin properties. The type nests itself, since previewReply carries
 * another CommentDto, so one object can hold a comment together with a preview reply.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if a key without a default is missing, such as comment_id, level or content.
 * Optional keys fall back to null, and a missing _local_state becomes "unknown".
 */
@Serializable
data class CommentDto(
    @SerialName("comment_id")
    val commentId: String,
    @SerialName("local_comment_id")
    val localCommentId: String? = null,
    @SerialName("game_id")
    val gameId: String,
    @SerialName("reply_to_comment_id")
    val replyToCommentId: String? = null,
    @SerialName("parent_comment_id")
    val parentCommentId: String? = null,
    @SerialName("reply_to_user_id")
    val replyToUserId: String? = null,
    @SerialName("level")
    val level: Int,
    @SerialName("created_by")
    val createdBy: String,
    @SerialName("created_at_ts")
    val createdAtTs: Long,
    @SerialName("content")
    val content: CommentContentDto,
    @SerialName("likes_count")
    val likesCount: Int,
    @SerialName("is_liked")
    val isLiked: Boolean,
    @SerialName("replies_count")
    val repliesCount: Int,
    @SerialName("preview_reply_before_count")
    val previewReplyBeforeCount: Int? = null,
    @SerialName("preview_reply_after_count")
    val previewReplyAfterCount: Int? = null,
    @SerialName("preview_reply")
    val previewReply: CommentDto? = null,
    @SerialName("anchor_comment_id")
    val anchorCommentId: String? = null,
    @SerialName("_local_state")
    val localState: String = "unknown",
)
