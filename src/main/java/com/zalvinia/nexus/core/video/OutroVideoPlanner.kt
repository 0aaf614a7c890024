/*
 * Builds crop plans that fix the render size and which span of the source to play, and rounds
 * durations up to whole frames.
 */
package com.zalvinia.nexus.core.video

import kotlin.math.ceil

object OutroVideoPlanner {
    fun cropOnlyPlan(
        sourceDurationSeconds: Double,
        cropPixelRect: PixelRect,
        headTrimSeconds: Double,
    ): OutroCropPlan {
        require(sourceDurationSeconds > 0.0) { "Source duration must be positive" }
        // A negative trim counts as zero, but the trim must still leave some source: 10 s with a 2
        // s trim plays from 2 s for 8 s.
        val normalizedHeadTrim = headTrimSeconds.coerceAtLeast(0.0)
        require(sourceDurationSeconds > normalizedHeadTrim) { "Head trim exceeds source duration" }
        return OutroCropPlan(
            renderSize = cropPixelRect.renderSize(),
            sourceStartSeconds = normalizedHeadTrim,
            sourceDurationSeconds = sourceDurationSeconds - normalizedHeadTrim,
        )
    }

    /**
     * Takes nothing from the source length; it always starts at 0 and runs for the configured
     * outro duration.
     */
    fun outroOnlyPlan(
        cropPixelRect: PixelRect,
        config: OutroConfig = OutroConfig(),
    ): OutroCropPlan = OutroCropPlan(
        renderSize = cropPixelRect.renderSize(),
        sourceStartSeconds = 0.0,
        sourceDurationSeconds = config.outroDurationSeconds,
    )

    fun frameAlignedDuration(durationSeconds: Double, frameRate: Int = 24): Double {
        require(durationSeconds > 0.0) { "Duration must be positive" }
        require(frameRate > 0) { "Frame rate must be positive" }
        val frameSeconds = 1.0 / frameRate.toDouble()
        // Rounds up to a whole frame: 1.01 s at 24 fps is 24.24 frames, so 25 frames, about 1.0417
        // s.
        return ceil(durationSeconds / frameSeconds) * frameSeconds
    }
}
