/*
 * Pairs a render size with a source window; construction fails on a negative start or a zero
 * duration.
 */
package com.zalvinia.nexus.core.video

data class OutroCropPlan(
    val renderSize: VideoSize,
    val sourceStartSeconds: Double,
    val sourceDurationSeconds: Double,
) {
    init {
        require(sourceStartSeconds >= 0.0) { "Source start cannot be negative" }
        require(sourceDurationSeconds > 0.0) { "Source duration must be positive" }
    }
}
