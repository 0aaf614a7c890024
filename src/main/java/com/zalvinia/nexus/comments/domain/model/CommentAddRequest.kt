/*
 * Carries the content and reply targets for adding a comment, tagged with a local id.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentAddRequest(
    val localCommentId: String,
    val content: CommentContentRequest,
    val replyToCommentId: String?,
    val parentCommentId: String?,
    val replyToUserId: String?
)
