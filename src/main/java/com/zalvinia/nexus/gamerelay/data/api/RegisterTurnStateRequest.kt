/*
 * Request body that wraps an arbitrary JSON state tree for turn-state registration.
 */
package com.zalvinia.nexus.gamerelay.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class RegisterTurnStateRequest(
    val state: JsonElement,
)
