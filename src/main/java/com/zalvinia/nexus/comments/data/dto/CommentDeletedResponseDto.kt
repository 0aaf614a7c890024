/*
 * Result of a comment delete: the deleted flag plus the game's changed fields.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentDeletedResponseDto(
    @SerialName("deleted") val deleted: Boolean,
    @SerialName("game_change") val gameChange: GameChangeInfoDto,
)
