/*
 * Wraps one like or unlike call as a suspend function object returning the raw response. It reads
 * the repository's internal api field and sends the action string as given.
 */
package com.zalvinia.nexus.game.data.repository

import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.game.data.dto.GameLikeActionRequest
import com.zalvinia.nexus.game.data.dto.GameLikeResponseDto

private class LikeGameBlock(
    private val repository: GameRepositoryImpl,
    private val gameId: String,
    private val action: String,
) : suspend () -> BaseResponseDto<GameLikeResponseDto> {
    override suspend operator fun invoke(): BaseResponseDto<GameLikeResponseDto> =
        repository.api.likeGame(gameId, GameLikeActionRequest(action = action))
}
