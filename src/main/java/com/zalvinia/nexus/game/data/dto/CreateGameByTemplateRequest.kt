/*
 * Request body holding asset inputs, serialized as a JSON array named assets.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGameByTemplateRequest(
    val assets: List<CreateGameByTemplateAssetInput>
)
