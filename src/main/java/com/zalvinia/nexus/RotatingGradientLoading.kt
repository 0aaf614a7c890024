package com.zalvinia.nexus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors
import kotlin.math.sqrt

/**
 * Three soft color blobs rotating continuously around the container's center,
 * clipped to a rounded rectangle over an optional background.
 */
@Composable
fun RotatingGradientLoading(
    modifier: Modifier = Modifier,
    backgroundColor: Color? = AppColors.backgroundSubtle,
    cornerRadius: Dp = 16.dp,
) {
    val transition = rememberInfiniteTransition(label = "gradLoading")
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(3200, easing = LinearEasing)),
        label = "angle",
    )
    val cyan = Color(0xFF24D2FF)
    val teal = Color(0xFF24E6B4)
    val lime = Color(0xFFB7FF70)

    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .then(if (backgroundColor != null) Modifier.background(backgroundColor) else Modifier),
    ) {
        val w = size.width
        val h = size.height
        // The blob diameter is 1.75 times the container diagonal, so the blobs cover the corners
        // at every rotation angle; for a 100 by 100 box the diagonal is about 141.4 and the
        // diameter about 247.5.
        val diameter = sqrt(w * w + h * h) * 2.5f * 0.7f
        val radius = diameter / 2f
        val cx = w / 2f
        val cy = h / 2f
        // All three blobs rotate together around the center, so their arrangement stays fixed and
        // only the whole pattern turns once every 3200 ms.
        rotate(angle, Offset(cx, cy)) {
            drawGradientBlob(cyan, Offset(cx - 0.2f * diameter, cy - diameter * 0.1f), radius)
            drawGradientBlob(teal, Offset(cx + diameter * 0.4f, cy - diameter * 0.05f), radius)
            drawGradientBlob(lime, Offset(cx + diameter * 0.1f, cy + diameter * 0.4f), radius)
        }
    }
}
