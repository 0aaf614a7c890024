/*
 * Decodes the outcome of deleting one asset.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key is asset_id, and neither property has a default, so both keys must be present.
 */
@Serializable
data class UserAssetDeleteResponseDto(
    @SerialName("asset_id")
    val assetId: String,
    val deleted: Boolean,
)
