package com.zalvinia.nexus.gamerelay.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// Request body DTO for sharing a relay with users
// ---------------------------------------------------------------------------

@Serializable
data class ShareToUserRequest(
    @SerialName("game_id")  val gameId:   String,
    @SerialName("relay_id") val relayId:  String? = null,
    @SerialName("user_ids") val userIds:  List<String>,
)
