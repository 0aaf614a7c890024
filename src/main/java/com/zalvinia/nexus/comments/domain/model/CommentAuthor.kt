/*
 * Holds a comment author's user id, with optional display name and avatar URL.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentAuthor(
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?
)
