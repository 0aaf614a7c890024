/*
 * Holds one feed remix asset as decoded from JSON by kotlinx.serialization, mapping snake_case
 * keys to properties.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field defaults to null, so JSON missing any of these keys still decodes, and meta is kept
 * as a raw JsonObject instead of a typed class.
 */
@Serializable
data class FeedRemixAssetDto(
    @SerialName("asset_id") val assetId: String? = null,
    @SerialName("asset_url") val assetUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("asset_type") val assetType: String? = null,
    @SerialName("sub_type") val subType: String? = null,
    @SerialName("mime_type") val mimeType: String? = null,
    val meta: JsonObject? = null,
)
