/*
 * Retry policy and error reporting for the game event stream.
 */
package com.zalvinia.nexus.game.presentation

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Attempts below 20 wait five seconds, then allow a retry; 20 and above stop.
 */
private suspend fun shouldRetryGameEvents(attempt: Long): Boolean =
    if (attempt < 20L) {
        delay(5_000L)
        true
    } else {
        false
    }

private fun GameChatViewModel.handleEventStreamError(e: Throwable) {
    _uiState.update { state -> state.copy(error = e.message ?: "Game event stream disconnected.") }
}
