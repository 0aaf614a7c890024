/*
 * Reports whether an anchor comment is available for a game, and gives the reason.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentAnchorStatusResponse(
    val available: Boolean,
    val gameId: String,
    val reason: CommentAnchorStatusReason
)
