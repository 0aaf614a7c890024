/*
 * Wraps creation ideas; a missing items field decodes as an empty list.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreationIdeasResponseDto(
    val items: List<CreationIdeaDto> = emptyList(),
)
