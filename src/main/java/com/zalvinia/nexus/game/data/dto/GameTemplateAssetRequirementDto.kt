/*
 * Describes one asset that a game template requires, decoded by kotlinx.serialization from
 * snake_case JSON keys.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a missing key fails decoding.
 */
@Serializable
data class GameTemplateAssetRequirementDto(
    @SerialName("asset_id")
    val assetId: String,
    @SerialName("asset_url")
    val assetUrl: String,
    @SerialName("cover_url")
    val coverUrl: String,
    @SerialName("input_key")
    val inputKey: String,
)
