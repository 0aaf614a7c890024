/*
 * Deletion result: a deleted flag paired with the resulting GameChangeInfo.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentDeletedResponse(
    val deleted: Boolean,
    val gameChange: GameChangeInfo
)
