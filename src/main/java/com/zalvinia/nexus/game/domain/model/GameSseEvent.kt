/*
 * Closed set of game stream event kinds, so a when over them must handle every kind.
 */
package com.zalvinia.nexus.game.domain.model

sealed interface GameSseEvent {
    data class SessionStarted(val gameId: String) : GameSseEvent

    data class Message(val item: ConversationItem) : GameSseEvent

    data class Cancelled(val item: ConversationItem) : GameSseEvent

    data class Done(val finalCode: Int?) : GameSseEvent

    data class Error(val message: String?, val messageId: String?) : GameSseEvent

    data object Keepalive : GameSseEvent

    data class ConversationStatusChanged(val status: GameConversationStatus) : GameSseEvent

    /**
     * All three fields are nullable, so a ready notice may lack the game itself.
     */
    data class ContentReady(
        val messageId: String?,
        val gameId: String?,
        val game: Game?
    ) : GameSseEvent
}
