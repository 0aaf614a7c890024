package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.Serializable

/** A relay starter, participant, turn creator or share target; only id is required. */
@Serializable
data class GameRelayParticipantDto(
    val id: String,
    val name: String? = null,
    val avatar: String? = null,
)
