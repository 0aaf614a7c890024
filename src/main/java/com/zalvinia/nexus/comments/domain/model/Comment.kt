/*
 * Holds one comment on a game: its place in a reply thread, like count and flag, reply counts, an
 * optional nested preview reply and a local state.
 */
package com.zalvinia.nexus.comments.domain.model

/**
 * Because previewReply is itself a Comment, the type can nest.
 */
data class Comment(
    val commentId: String,
    val localCommentId: String?,
    val gameId: String,
    val replyToCommentId: String?,
    val parentCommentId: String?,
    val replyToUserId: String?,
    val level: Int,
    val createdBy: String,
    val createdAtTs: Long,
    val content: CommentContent,
    val likesCount: Int,
    val isLiked: Boolean,
    val repliesCount: Int,
    val previewReplyBeforeCount: Int?,
    val previewReplyAfterCount: Int?,
    val previewReply: Comment?,
    val anchorCommentId: String?,
    val localState: CommentLocalState
)
