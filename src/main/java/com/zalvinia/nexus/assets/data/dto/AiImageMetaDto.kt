/*
 * Carries image metadata for kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys still decode: subType becomes "unknown", isAnimated
 * false, and the rest null.
 */
@Serializable
data class AiImageMetaDto(
    val width: Int? = null,
    val height: Int? = null,
    @SerialName("sub_type") val subType: String = "unknown",
    val title: String? = null,
    @SerialName("reference_asset_id") val referenceAssetId: String? = null,
    @SerialName("reference_asset_url") val referenceAssetUrl: String? = null,
    @SerialName("is_animated") val isAnimated: Boolean = false
)
