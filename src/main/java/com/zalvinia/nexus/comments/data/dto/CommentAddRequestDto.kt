/*
 * Carries the JSON body for adding a comment, with snake_case keys mapped by
 * kotlinx.serialization.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply fields default to null, so a top-level comment needs only id and content.
 */
@Serializable
data class CommentAddRequestDto(
    @SerialName("local_comment_id") val localCommentId: String,
    @SerialName("content") val content: CommentContentRequestDto,
    @SerialName("reply_to_comment_id") val replyToCommentId: String? = null,
    @SerialName("parent_comment_id") val parentCommentId: String? = null,
    @SerialName("reply_to_user_id") val replyToUserId: String? = null
)
