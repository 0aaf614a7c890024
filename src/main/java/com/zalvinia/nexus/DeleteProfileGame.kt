/*
 * Passes a profile game's ID straight to the delete use case, returning its AppResult.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.DeleteGameUseCase

suspend fun deleteProfileGame(
    deleteGameUseCase: DeleteGameUseCase,
    gameId: String,
): AppResult<Unit> = deleteGameUseCase(gameId)
