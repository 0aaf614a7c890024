/*
 * Serializable request for recommended ideas; every field defaults to null, so decoding tolerates
 * missing keys.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RecommendedIdeasRequest(
    @SerialName("game_id") val gameId: String? = null,
    val blocks: JsonElement? = null,
    val limit: Int? = null,
)
