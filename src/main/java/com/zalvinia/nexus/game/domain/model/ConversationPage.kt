/*
 * Holds a page of raw conversation items, the cursor for the next page and the conversation
 * status.
 */
package com.zalvinia.nexus.game.domain.model

data class ConversationPage(
    val list: List<ConversationItem>,
    val nextCursor: String?,
    val hasMore: Boolean,
    val status: GameConversationStatus,
)
