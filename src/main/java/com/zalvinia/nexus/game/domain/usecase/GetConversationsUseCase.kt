/*
 * Loads a page of a game's conversation history through the repository, forwarding the sort
 * direction, an optional cursor and an optional limit unchanged, with no defaults supplied.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.ConversationPage
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetConversationsUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(
        gameId: String,
        orderAsc: Boolean,
        cursor: String?,
        limit: Int?,
    ): AppResult<ConversationPage> = repository.getConversations(gameId, orderAsc, cursor, limit)
}
