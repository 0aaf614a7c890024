/*
 * Request body for creating a relay, serialized with sourceGameId under the JSON key
 * source_game_id.
 */
package com.zalvinia.nexus.gamerelay.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CreateRelayRequest(
    @SerialName("source_game_id") val sourceGameId: String,
    val title: String,
    val type: String,
)
