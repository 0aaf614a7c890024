/*
 * Describes one chat message for display. Only id, text and isUser must be given; every other
 * property defaults to null, false or an empty list. A message can therefore carry any mix of
 * blocks, game fields, a choice, a design or a generation.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameStatus

data class GameChatMessageUi(
    val id: String,
    val text: String,
    val isUser: Boolean,
    val blocks: List<GameChatBlockUi> = emptyList(),
    val timestamp: Long? = null,
    val gameId: String? = null,
    val gameStatus: GameStatus? = null,
    val currentVersion: String? = null,
    val gameTitle: String? = null,
    val gameCoverUrl: String? = null,
    val gameHtmlUrl: String? = null,
    val choice: GameChatChoiceUi? = null,
    val design: GameChatDesignUi? = null,
    val generation: GameChatGenerationUi? = null,
    val isThinking: Boolean = false,
    val thinkingTitle: String? = null,
    val thinkingDetail: String? = null
)
