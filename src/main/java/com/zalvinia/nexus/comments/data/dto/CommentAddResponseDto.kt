/*
 * Decodes the server's reply after adding a comment, via kotlinx.serialization.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing comment or game_change fails decoding; authors may be absent.
 */
@Serializable
data class CommentAddResponseDto(
    @SerialName("comment") val comment: CommentDto,
    @SerialName("authors") val authors: Map<String, CommentAuthorDto>? = null,
    @SerialName("game_change") val gameChange: GameChangeInfoDto
)
