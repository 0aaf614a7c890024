package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Asset metadata of a game remix; every field is optional. */
@Serializable
data class GameRemixAssetDto(
    @SerialName("asset_id")
    val assetId: String? = null,
    @SerialName("asset_url")
    val assetUrl: String? = null,
    @SerialName("cover_url")
    val coverUrl: String? = null,
    @SerialName("thumbnail_url")
    val thumbnailUrl: String? = null,
    @SerialName("asset_type")
    val assetType: String? = null,
    @SerialName("mime_type")
    val mimeType: String? = null,
)
