/*
 * Serializable holder for optional audio metadata; every field defaults to null, so JSON with
 * missing keys still decodes.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioMetaDto(
    val duration: Double? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    val title: String? = null
)
