package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Colours are raw strings as sent by the server (#RRGGBB).
 */
@Serializable
data class CommentRecommendResponseDto(
    @SerialName("content") val content: String,
    @SerialName("foreground_color") val foregroundColor: String,
    @SerialName("background_color") val backgroundColor: String,
    @SerialName("icon_color") val iconColor: String,
)
