/*
 * Describes one relay turn, linked to its parent and next turns by ID strings, with its state kept
 * as raw JSON.
 */
package com.zalvinia.nexus.gamerelay.domain.model

import kotlinx.serialization.json.JsonElement

/**
 * The Boolean fields are nullable, so an absent value stays distinct from false.
 */
data class GameRelayTurn(
    val turnId: String,
    val parentTurnId: String?,
    val turnIndex: Int,
    val creator: GameRelayParticipant?,
    val createdAt: String?,
    val state: JsonElement?,
    val stateId: String?,
    val coverUrl: String?,
    val htmlUrl: String?,
    val targetGame: GameRelayDetailsTargetGame?,
    val displayStatus: String,
    val hasChild: Boolean?,
    val nextTurnId: String?,
    val canAppend: Boolean?
)
