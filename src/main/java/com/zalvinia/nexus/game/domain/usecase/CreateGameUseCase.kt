/*
 * Starts AI game creation from a list of JSON blocks, forwarding them with an optional creation
 * scene to the repository and returning its session start.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.serialization.json.JsonElement

class CreateGameUseCase(
    private val repository: GameRepository,
) {
    /**
     * A null scene is passed through as it is.
     */
    suspend operator fun invoke(blocks: List<JsonElement>, scene: GameCreationScene? = null): AppResult<GameCreateSessionStart> {
        return repository.createGame(blocks, scene)
    }
}
