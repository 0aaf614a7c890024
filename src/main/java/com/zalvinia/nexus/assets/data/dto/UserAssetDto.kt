/*
 * Maps one user asset to and from JSON with kotlinx.serialization, pairing snake_case keys with
 * properties and nesting child assets in the same type.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if asset_id, asset_url, mime_type or file_size is missing, since only the other
 * fields have defaults; ai_video_meta reuses VideoMetaDto.
 */
@Serializable
data class UserAssetDto(
    @SerialName("asset_id") val assetId: String,
    @SerialName("asset_type") val assetType: String = "unknown",
    @SerialName("asset_url") val assetUrl: String,
    @SerialName("mime_type") val mimeType: String,
    @SerialName("file_size") val fileSize: Long,
    @SerialName("video_meta") val videoMeta: VideoMetaDto? = null,
    @SerialName("photo_meta") val photoMeta: PhotoMetaDto? = null,
    @SerialName("audio_meta") val audioMeta: AudioMetaDto? = null,
    @SerialName("ai_image_meta") val aiImageMeta: AiImageMetaDto? = null,
    @SerialName("ai_video_meta") val aiVideoMeta: VideoMetaDto? = null,
    @SerialName("assets") val assets: List<UserAssetDto>? = null,
    @SerialName("generation_info") val generationInfo: GenerationInfoDto? = null,
)
