/*
 * Local comment states, each mapped to a lowercase raw string value.
 */
package com.zalvinia.nexus.comments.domain.model

enum class CommentLocalState(val rawValue: String) {
    Posting("posting"),
    Fail("fail"),
    Unknown("unknown")
}
