/*
 * Decodes a delete result; the asset_id key maps to assetId, and deleted keeps its own name.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemeDeleteResponseDto(
    @SerialName("asset_id")
    val assetId: String,
    val deleted: Boolean,
)
