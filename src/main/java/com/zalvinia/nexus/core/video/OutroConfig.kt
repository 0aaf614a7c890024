/*
 * Holds the outro text, colour hex strings and duration, which defaults to 2.8 seconds; the init
 * block throws IllegalArgumentException for a zero or negative duration.
 */
package com.zalvinia.nexus.core.video

data class OutroConfig(
    val outroDurationSeconds: Double = 2.8,
    val momentText: String = "I made this moment!",
    val userHandle: String = "@Sample",
    val ctaText: String = "Create this post",
    val creamColor: String = "#FAFFF1",
    val polaroidStart: String = "#C6FF2E",
    val polaroidEnd: String = "#E8FF9A",
    val momentColor: String = "#638E00",
) {
    init {
        require(outroDurationSeconds > 0.0) { "Outro duration must be positive" }
    }
}
