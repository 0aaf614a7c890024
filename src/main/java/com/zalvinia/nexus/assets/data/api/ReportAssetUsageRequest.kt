/*
 * JSON body naming the assets to report as used, under asset_ids.
 */
package com.zalvinia.nexus.assets.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportAssetUsageRequest(
    @SerialName("asset_ids")
    val assetIds: List<String>,
)
