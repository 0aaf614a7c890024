/*
 * Game fields sent back after a comment action; only game_id is required, and every other field is
 * null when the server leaves it out.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameChangeInfoDto(
    @SerialName("game_id") val gameId: String,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("comments_count") val commentsCount: Int? = null,
    @SerialName("is_liked") val isLiked: Boolean? = null,
    @SerialName("title") val title: String? = null,
)
