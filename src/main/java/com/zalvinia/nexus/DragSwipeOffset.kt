/*
 * Moves the swipe offset by a drag delta instantly, clamped between -revealPx (fully open) and 0
 * (closed).
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun dragSwipeOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    delta: Float,
    revealPx: Float,
) {
    offsetX.snapTo((offsetX.value + delta).coerceIn(-revealPx, 0f))
}
