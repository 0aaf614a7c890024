package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One turn of a relay. turn_id, turn_index and display_status are required; state stays raw JSON.
 */
@Serializable
data class GameRelayTurnDto(
    @SerialName("turn_id") val turnId: String,
    @SerialName("parent_turn_id") val parentTurnId: String? = null,
    @SerialName("turn_index") val turnIndex: Int,
    val creator: GameRelayParticipantDto? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val state: JsonElement? = null,
    @SerialName("state_id") val stateId: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("html_url") val htmlUrl: String? = null,
    @SerialName("target_game") val targetGame: GameRelayDetailsTargetGameDto? = null,
    @SerialName("display_status") val displayStatus: String,
    @SerialName("has_child") val hasChild: Boolean? = null,
    @SerialName("next_turn_id") val nextTurnId: String? = null,
    @SerialName("can_append") val canAppend: Boolean? = null,
)
