/*
 * Outgoing comment content carrying only text and asset ids, without resolved assets.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentContentRequest(
    val text: String?,
    val assetsIds: List<String>?
)
