/*
 * Decoded JSON payload carrying message and game identifiers, a loading title and a nested
 * GameDto.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a missing key still decodes without error.
 */
@Serializable
data class GameSseContentReadyDto(
    @SerialName("message_id")
    val messageId: String? = null,
    @SerialName("game_id")
    val gameId: String? = null,
    @SerialName("loading_title")
    val loadingTitle: String? = null,
    @SerialName("game_detail")
    val gameDetail: GameDto? = null,
)
