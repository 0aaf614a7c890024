package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A registered turn state; status stays raw JSON. */
@Serializable
data class GameRelayTurnStateDto(
    @SerialName("state_id") val stateId: String,
    @SerialName("state_hash") val stateHash: String,
    val status: JsonElement,
    @SerialName("bound_relay_id") val boundRelayId: String? = null,
    @SerialName("bound_turn_id") val boundTurnId: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
