/*
 * Pairs a template input key with an asset id, serialized as input_key and asset_id.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateGameByTemplateAssetInput(
    @SerialName("input_key") val inputKey: String,
    @SerialName("asset_id") val assetId: String
)
