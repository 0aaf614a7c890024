/*
 * Carries the viewer's participation from snake_case JSON keys; each field defaults to null, so an
 * absent key still decodes.
 */
package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameRelayViewerParticipationDto(
    @SerialName("has_joined")
    val hasJoined: Boolean? = null,
    @SerialName("latest_turn_id")
    val latestTurnId: String? = null,
    @SerialName("latest_joined_at")
    val latestJoinedAt: String? = null
)
