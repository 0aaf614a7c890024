/*
 * Serializable asset input using snake_case JSON keys; only asset id is required, both URLs
 * default to null.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemixAssetInputDto(
    @SerialName("asset_id")
    val assetId: String,
    @SerialName("asset_url")
    val assetUrl: String? = null,
    @SerialName("cover_url")
    val coverUrl: String? = null,
)
