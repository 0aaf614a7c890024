/*
 * Feeds collected stream envelopes to the view model.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GameSseEnvelope
import kotlinx.coroutines.flow.FlowCollector

private class GameChatViewModelSubscribeEventsCollector<T>(
    private val viewModel: GameChatViewModel,
) : FlowCollector<GameSseEnvelope> {
    /**
     * Unwraps the event, and each emission returns only after the handler does.
     */
    override suspend fun emit(value: GameSseEnvelope): Unit = viewModel.handleGameEvent(value.event)
}
