/*
 * Draws a soft round glow from a radial gradient brush that runs from the given color to its fully
 * transparent copy, on a circle with the same center and radius.
 */
package com.zalvinia.nexus

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/** A circle fading radially from [color] at [center] to fully transparent at [radius]. */
fun DrawScope.drawGradientBlob(color: Color, center: Offset, radius: Float) {
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(color, color.copy(alpha = 0f)),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
    )
}
