/*
 * Reply direction, Before or After, each carrying a lowercase raw string.
 */
package com.zalvinia.nexus.comments.domain.model

enum class CommentReplyDirection(val rawValue: String) {
    Before("before"),
    After("after")
}
