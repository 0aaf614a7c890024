/*
 * Publish request that nests the payload under data next to a required scene string.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameSharePublishRequest(
    val scene: String,
    val data: GameSharePublishData,
)
