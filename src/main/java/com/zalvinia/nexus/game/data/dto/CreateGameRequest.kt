/*
 * Request body with untyped JSON blocks and an optional scene, which becomes null when absent from
 * decoded input.
 */
package com.zalvinia.nexus.game.data.dto

import com.zalvinia.nexus.game.domain.model.GameCreationScene
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class CreateGameRequest(
    val scene: GameCreationScene? = null,
    val blocks: List<JsonElement>
)
