/*
 * Edits an earlier conversation turn by sending new JSON blocks for a message, tied to its parent
 * version, to the repository and returning the EditTurnResponse.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.EditTurnResponse
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.serialization.json.JsonElement

class EditTurnUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(
        gameId: String,
        messageId: String,
        parentVersion: String,
        blocks: List<JsonElement>,
    ): AppResult<EditTurnResponse> =
        repository.editTurn(gameId, messageId, parentVersion, blocks)
}
