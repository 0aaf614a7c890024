/*
 * Defines pixel sizes and crop rectangles, and turns a crop into an even-sized render size.
 */
package com.zalvinia.nexus.core.video

import kotlin.math.floor

data class VideoSize(val width: Int, val height: Int)

/** A crop area in source pixels. */
data class PixelRect(val x: Double, val y: Double, val width: Double, val height: Double)

internal fun PixelRect.renderSize(): VideoSize = VideoSize(width.floorToEven(), height.floorToEven())

/**
 * Floors the value, then drops one if the result is odd: 101.7 becomes 100 and 7.2 becomes 6.
 */
private fun Double.floorToEven(): Int {
    val whole = floor(this).toInt()
    return whole - (whole % 2)
}
