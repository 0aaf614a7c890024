/*
 * Decoded publish response whose snake_case JSON keys map to camelCase properties; each field
 * falls back to null when its key is absent.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameSharePublishResponseDto(
    @SerialName("game_id")
    val gameId: String? = null,
    @SerialName("share_url")
    val shareUrl: String? = null,
    @SerialName("shared_count")
    val sharedCount: Int? = null,
)
