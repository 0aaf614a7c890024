/*
 * Holds a preview stage's width, height and scale factor.
 */
package com.zalvinia.nexus.core.video

data class PreviewStageSize(
    val width: Double,
    val height: Double,
    val scale: Double,
)
