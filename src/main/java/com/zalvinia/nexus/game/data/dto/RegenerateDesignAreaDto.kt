/*
 * Describes one typed rectangle by x, y, width and height; each field serializes under its own
 * property name.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegenerateDesignAreaDto(
    val type: String,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
)
