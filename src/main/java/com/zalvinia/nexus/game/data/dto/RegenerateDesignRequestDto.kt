/*
 * Serializable request body that carries a list of design item DTOs.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegenerateDesignRequestDto(
    val items: List<RegenerateDesignItemDto>
)
