package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing reason reads as "unknown", which the mapper turns into the Unknown reason.
 */
@Serializable
data class CommentAnchorStatusResponseDto(
    @SerialName("available") val available: Boolean,
    @SerialName("game_id") val gameId: String,
    @SerialName("reason") val reason: String = "unknown",
)
