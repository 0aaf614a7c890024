package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so either URL may be missing.
 */
@Serializable
data class CoverMediaDto(
    @SerialName("media_type") val mediaType: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
)
