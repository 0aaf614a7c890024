package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.Serializable

/** The game a turn points to; both fields are required. */
@Serializable
data class GameRelayDetailsTargetGameDto(
    val id: String,
    val status: String,
)
