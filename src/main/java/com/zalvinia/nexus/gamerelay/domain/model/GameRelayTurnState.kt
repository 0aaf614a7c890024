/*
 * Records a stored turn state with its hash, its raw JSON status and the relay and turn it may be
 * bound to.
 */
package com.zalvinia.nexus.gamerelay.domain.model

import kotlinx.serialization.json.JsonElement

data class GameRelayTurnState(
    val stateId: String,
    val stateHash: String,
    val status: JsonElement,
    val boundRelayId: String?,
    val boundTurnId: String?,
    val createdAt: String?,
    val expiresAt: String?
)
