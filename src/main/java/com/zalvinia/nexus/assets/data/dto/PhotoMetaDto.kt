/*
 * Carries a photo's pixel dimensions plus optional fields, decoded from snake_case JSON keys.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width and height must be present to decode; missing optional keys become null, and a missing
 * is_animated becomes false.
 */
@Serializable
data class PhotoMetaDto(
    val width: Int,
    val height: Int,
    val title: String? = null,
    @SerialName("sub_type")
    val subType: String? = null,
    @SerialName("reference_asset_id")
    val referenceAssetId: String? = null,
    @SerialName("reference_asset_url")
    val referenceAssetUrl: String? = null,
    @SerialName("is_animated")
    val isAnimated: Boolean = false
)
