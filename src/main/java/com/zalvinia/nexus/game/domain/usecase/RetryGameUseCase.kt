/*
 * Forwards a retry for one game, identified by a parent version and a message id, both strings, to
 * the repository; success carries Unit.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository

class RetryGameUseCase(
    private val repository: GameRepository,
) {
    suspend operator fun invoke(gameId: String, parentVersion: String, messageId: String): AppResult<Unit> =
        repository.retryGame(gameId, parentVersion, messageId)
}
