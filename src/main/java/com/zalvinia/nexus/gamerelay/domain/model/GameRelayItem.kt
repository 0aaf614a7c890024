/*
 * Summarizes one relay for listing, with title, rotation, counts, latest turn links and nullable
 * extras.
 */
package com.zalvinia.nexus.gamerelay.domain.model

/**
 * turnCount and participantCount are stored separately, so nothing ties participantCount to the
 * size of the participants list.
 */
data class GameRelayItem(
    val id: String,
    val gameId: String,
    val title: String,
    val relayType: GameRelayType,
    val rotation: Int,
    val starter: GameRelayParticipant?,
    val createdAt: String?,
    val latestTurnId: String?,
    val latestCoverUrl: String?,
    val latestHtmlUrl: String?,
    val turnCount: Int,
    val participantCount: Int,
    val participants: List<GameRelayParticipant>?,
    val button: GameRelayItemButton?,
    val viewerParticipation: GameRelayViewerParticipation?
)
