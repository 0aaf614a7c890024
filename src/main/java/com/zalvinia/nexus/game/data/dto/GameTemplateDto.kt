package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing asset_requirements list decodes as null.
 */
@Serializable
data class GameTemplateDto(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("html_url") val htmlUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("cover_media") val coverMedia: CoverMediaDto? = null,
    @SerialName("pkg_url") val pkgUrl: String? = null,
    @SerialName("asset_requirements") val assetRequirements: List<GameTemplateAssetRequirementDto>? = null,
)
