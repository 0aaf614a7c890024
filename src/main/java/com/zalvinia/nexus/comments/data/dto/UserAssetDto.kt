/*
 * Holds one user asset decoded by kotlinx.serialization from snake_case JSON keys: its id, type,
 * URL, MIME type, byte size and optional metadata.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing asset_type decodes as "unknown" and missing meta keys as null; the other four keys are
 * required, so decoding fails without them.
 */
@Serializable
data class UserAssetDto(
    @SerialName("asset_id") val assetId: String,
    @SerialName("asset_type") val assetType: String = "unknown",
    @SerialName("asset_url") val assetUrl: String,
    @SerialName("mime_type") val mimeType: String,
    @SerialName("file_size") val fileSize: Long,
    @SerialName("photo_meta") val photoMeta: AssetAnimatedMetaDto? = null,
    @SerialName("ai_image_meta") val aiImageMeta: AssetAnimatedMetaDto? = null,
)
