/*
 * Holds the absolute start times, in seconds, of each outro step.
 */
package com.zalvinia.nexus.core.video

data class OutroTimeline(
    val overlayStart: Double,
    val creamFadeStart: Double,
    val phaseAStart: Double,
    val clipStart: Double,
    val stickerStart: Double,
    val impactStart: Double,
    val headerStart: Double,
)
