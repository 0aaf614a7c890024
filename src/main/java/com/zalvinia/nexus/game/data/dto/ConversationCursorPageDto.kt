package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Conversation items stay raw JSON; next_cursor is null on the last page.
 */
@Serializable
data class ConversationCursorPageDto(
    val list: List<JsonElement> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    val status: String? = null,
)
