/*
 * Maps one referenced asset from snake_case JSON keys; asset_id and asset_url must be present,
 * while asset type and MIME type default to null when missing.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenerationRefAssetDto(
    @SerialName("asset_id")
    val assetId: String,
    @SerialName("asset_type")
    val assetType: String? = null,
    @SerialName("asset_url")
    val assetUrl: String,
    @SerialName("mime_type")
    val mimeType: String? = null,
)
