package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun settleSwipeOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    revealPx: Float,
) {
    // Stays open once dragged past half of the reveal width, otherwise closes.
    val shouldStayOpen = offsetX.value < -revealPx / 2f
    // With revealPx 80, an offset of -50 settles at -80 and -30 settles at 0.
    offsetX.animateTo(if (shouldStayOpen) -revealPx else 0f)
}
