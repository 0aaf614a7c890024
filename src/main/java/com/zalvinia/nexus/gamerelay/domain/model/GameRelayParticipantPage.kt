/*
 * Holds one page of relay participants with paging counters and a flag for more pages.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayParticipantPage(
    val items: List<GameRelayParticipant>,
    val page: Int,
    val limit: Int,
    val total: Int,
    val hasMore: Boolean
)
