/*
 * Sets the panel height straight to target with no animation, stopping any animation already
 * running on it.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapPanelHeight(
    panelHeightPx: Animatable<Float, AnimationVector1D>,
    target: Float
) {
    panelHeightPx.snapTo(target)
}
