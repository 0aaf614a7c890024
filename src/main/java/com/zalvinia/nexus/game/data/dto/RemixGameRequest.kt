/*
 * Serializable remix request naming a source game under the JSON key `source_game_id`, with
 * optional asset and block data.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Blocks stay untyped JsonElement values; assets or blocks left out of the JSON decode as null.
 */
@Serializable
data class RemixGameRequest(
    @SerialName("source_game_id") val sourceGameId: String,
    val assets: Map<String, RemixAssetInputDto>? = null,
    val blocks: List<JsonElement>? = null,
)
