package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three fields are required: the confirmed like state and count of one game.
 */
@Serializable
data class GameLikeResponseDto(
    @SerialName("game_id") val gameId: String,
    @SerialName("is_liked") val isLiked: Boolean,
    @SerialName("likes_count") val likesCount: Int,
)
