/*
 * Serializable JSON body carrying three required source identifiers; @SerialName maps each
 * property to its snake_case key.
 */
package com.zalvinia.nexus.assets.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SaveMemeRequest(
    @SerialName("source_asset_id") val sourceAssetId: String,
    @SerialName("source_type") val sourceType: String,
    @SerialName("source_id") val sourceId: String,
)
