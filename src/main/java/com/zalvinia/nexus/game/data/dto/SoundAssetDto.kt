/*
 * Maps a sound asset's snake_case JSON keys onto Kotlin properties for kotlinx.serialization.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing asset_type or audio_meta decodes as null, and a missing file_size decodes as 0.
 */
@Serializable
data class SoundAssetDto(
    @SerialName("asset_id") val assetId: String,
    @SerialName("asset_type") val assetType: String? = null,
    @SerialName("asset_url") val assetUrl: String,
    @SerialName("mime_type") val mimeType: String,
    @SerialName("file_size") val fileSize: Long = 0,
    @SerialName("audio_meta") val audioMeta: AudioMetaDto? = null,
)
