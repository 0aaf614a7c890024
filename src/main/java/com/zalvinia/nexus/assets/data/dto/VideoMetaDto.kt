/*
 * Carries video metadata decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width, height, duration and thumbnail_url have no defaults, so decoding fails when one is
 * missing; the other fields become null instead.
 */
@Serializable
data class VideoMetaDto(
    val width: Int,
    val height: Int,
    val duration: Int,
    @SerialName("thumbnail_url") val thumbnailUrl: String,
    val title: String? = null,
    @SerialName("sub_type") val subType: String? = null,
    @SerialName("reference_asset_id") val referenceAssetId: String? = null,
    @SerialName("reference_asset_url") val referenceAssetUrl: String? = null,
    @SerialName("alpha_layout") val alphaLayout: String? = null,
)
