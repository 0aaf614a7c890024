/*
 * Decodes a response whose single watermarked_url key is required, so decoding fails without it.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WatermarkResponseDto(
    @SerialName("watermarked_url") val watermarkedUrl: String,
)
