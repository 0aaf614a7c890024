/*
 * Holds one template's id, nullable text and cover fields, and its JSON blocks; hasBlocks is a
 * separate flag, not computed from the blocks list.
 */
package com.zalvinia.nexus.game.domain.model

import kotlinx.serialization.json.JsonElement

data class RecommendedTemplate(
    val id: String,
    val title: String?,
    val description: String?,
    val coverUrl: String?,
    val coverMedia: CoverMedia? = null,
    val hasBlocks: Boolean,
    val blocks: List<JsonElement> = emptyList(),
)
