/*
 * Sets the panel height to collapsedPx with no animation, but only when the bottom panel is shown
 * and is not expanded.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

private suspend fun snapPanelToCollapsed(
    showBottomPanel: Boolean,
    panelHeightPx: Animatable<Float, AnimationVector1D>,
    collapsedPx: Float,
    expanded: MutableState<Boolean>
) {
    if (showBottomPanel && !expanded.value) {
        panelHeightPx.snapTo(collapsedPx)
    }
}
