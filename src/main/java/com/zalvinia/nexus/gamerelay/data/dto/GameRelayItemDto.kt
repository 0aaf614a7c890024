/*
 * Describes one game relay decoded from snake_case JSON keys, with its starter, participants,
 * latest turn links, counts, button and the viewer's participation as nested DTOs.
 */
package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only relay_id is required when decoding; any other missing key takes its default, so counts read
 * 0, relayType reads unknown and nested objects stay null.
 */
@Serializable
data class GameRelayItemDto(
    @SerialName("relay_id") val id: String,
    @SerialName("game_id") val gameId: String = "",
    val title: String = "",
    @SerialName("relay_type") val relayType: String = "unknown",
    val rotation: Int = 0,
    val starter: GameRelayParticipantDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("latest_turn_id") val latestTurnId: String? = null,
    @SerialName("latest_cover_url") val latestCoverUrl: String? = null,
    @SerialName("latest_html_url") val latestHtmlUrl: String? = null,
    @SerialName("turn_count") val turnCount: Int = 0,
    @SerialName("participant_count") val participantCount: Int = 0,
    val participants: List<GameRelayParticipantDto>? = null,
    val button: GameRelayItemButtonDto? = null,
    @SerialName("viewer_participation") val viewerParticipation: GameRelayViewerParticipationDto? = null,
)
