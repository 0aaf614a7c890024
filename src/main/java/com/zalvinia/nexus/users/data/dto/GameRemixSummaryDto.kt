/*
 * Serializable remix summary whose count, avatars and assets default to null when absent from
 * decoded input.
 */
package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameRemixSummaryDto(
    val count: Int? = null,
    val avatars: List<String>? = null,
    val assets: Map<String, GameRemixAssetDto>? = null
)
