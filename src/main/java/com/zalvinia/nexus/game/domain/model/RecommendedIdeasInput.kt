/*
 * Holds an optional game id, optional block JSON and an optional limit, all defaulting to null.
 */
package com.zalvinia.nexus.game.domain.model

import kotlinx.serialization.json.JsonElement

data class RecommendedIdeasInput(
    val gameId: String? = null,
    val blocksJson: JsonElement? = null,
    val limit: Int? = null,
)
