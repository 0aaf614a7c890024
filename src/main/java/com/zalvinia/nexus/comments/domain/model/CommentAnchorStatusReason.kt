/*
 * Each reason maps to a raw string, and Unknown alone has a lowercase value.
 */
package com.zalvinia.nexus.comments.domain.model

enum class CommentAnchorStatusReason(
    val rawValue: String
) {
    CommentNotFound("COMMENT_NOT_FOUND"),
    GameNotFound("GAME_NOT_FOUND"),
    Unknown("unknown")
}
