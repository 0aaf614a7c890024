/*
 * Immutable state for the game chat screen, with two derived flags that decide read-only mode and
 * whether new messages may be typed.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameStatus

data class GameChatUiState(
    val game: Game? = null,
    val messages: List<GameChatMessageUi> = emptyList(),
    val conversationStatus: GameConversationStatus = GameConversationStatus.Normal,
    val isLoadingGame: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingHistory: Boolean = false,
    val isCopying: Boolean = false,
    val retryingMessageIds: Set<String> = emptySet(),
    val regeneratingDesignMessageIds: Set<String> = emptySet(),
    val hasMoreHistory: Boolean = true,
    val copiedGame: Game? = null,
    val error: String? = null,
    val forceReadOnly: Boolean = false,
) {
    /**
     * A null game is not read-only unless forced; otherwise only a published game counts.
     */
    val isReadOnly: Boolean get() = forceReadOnly || game?.status == GameStatus.PUBLISHED
    /**
     * All three must hold, so an active copy also blocks input.
     */
    val allowsMessageInput: Boolean get() =
        conversationStatus == GameConversationStatus.Normal && !isReadOnly && !isCopying
}
