/*
 * Forwards a game ID to the delete use case and returns its result unchanged.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.DeleteGameUseCase

suspend fun deleteDraftGame(
    deleteGameUseCase: DeleteGameUseCase,
    gameId: String,
): AppResult<Unit> = deleteGameUseCase(gameId)
