/*
 * Pairs the added comment with optional authors keyed by string, and game change info.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentAddResponse(
    val comment: Comment,
    val authors: Map<String, CommentAuthor>?,
    val gameChange: GameChangeInfo
)
