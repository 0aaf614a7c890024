/*
 * Holds the viewer's own part in a relay, and every field may be null.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayViewerParticipation(
    val hasJoined: Boolean?,
    val latestTurnId: String?,
    val latestJoinedAt: String?
)
