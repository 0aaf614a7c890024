/*
 * Passes a game ID and new title to the title-update use case and returns its result.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.UpdateGameTitleUseCase

suspend fun renameDraftGame(
    updateGameTitleUseCase: UpdateGameTitleUseCase,
    gameId: String,
    title: String,
): AppResult<Unit> = updateGameTitleUseCase(gameId, title)
