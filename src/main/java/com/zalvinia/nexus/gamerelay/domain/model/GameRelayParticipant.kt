/*
 * Identifies a participant by id; name and avatar may be null.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayParticipant(
    val id: String,
    val name: String?,
    val avatar: String?
)
