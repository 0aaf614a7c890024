/*
 * Describes one area by a type string plus x, y, width and height as doubles.
 */
package com.zalvinia.nexus.game.domain.model

data class RegenerateDesignAreaInput(
    val type: String,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
)
