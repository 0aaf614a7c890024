/*
 * Animates the swipe offset back to 0, closing the row from any position.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetSwipeOffset(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
