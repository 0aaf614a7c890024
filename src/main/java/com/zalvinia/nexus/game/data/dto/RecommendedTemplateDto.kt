/*
 * Serializable recommended template: only id is required, blocks stay untyped JSON, and cover data
 * arrives as a snake_case URL or nested media object.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RecommendedTemplateDto(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("cover_media") val coverMedia: CoverMediaDto? = null,
    val blocks: JsonElement? = null,
)
