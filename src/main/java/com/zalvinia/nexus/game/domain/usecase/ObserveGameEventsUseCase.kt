/*
 * Exposes the repository's Flow of event envelopes for one game, passing fullSync and
 * lastTimestamp through; unlike the other use cases it is not suspend.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.game.domain.model.GameSseEnvelope
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.coroutines.flow.Flow

class ObserveGameEventsUseCase(
    private val repository: GameRepository,
) {
    operator fun invoke(gameId: String, fullSync: Boolean, lastTimestamp: Long): Flow<GameSseEnvelope> =
        repository.observeGameEvents(gameId, fullSync, lastTimestamp)
}
