package com.zalvinia.nexus.gamerelay.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Only type is required; avatar_url and content default to null. */
@Serializable
data class GameRelayItemButtonDto(
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val content: String? = null,
    val type: String,
)
