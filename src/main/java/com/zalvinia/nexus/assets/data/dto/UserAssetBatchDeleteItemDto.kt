/*
 * One per-asset result decoded from asset_id, a required deleted flag and an optional reason that
 * is null when omitted.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserAssetBatchDeleteItemDto(
    @SerialName("asset_id")
    val assetId: String,
    val deleted: Boolean,
    val reason: String? = null
)
