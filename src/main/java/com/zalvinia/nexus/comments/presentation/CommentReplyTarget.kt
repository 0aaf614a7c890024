/*
 * Carries the ids of a comment, its parent and its author, plus that author's username.
 */
package com.zalvinia.nexus.comments.presentation

data class CommentReplyTarget(
    val commentId: String,
    val parentCommentId: String,
    val userId: String,
    val username: String
)
