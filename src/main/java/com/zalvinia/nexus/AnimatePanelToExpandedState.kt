/*
 * Animates the panel height to fullPx when expanded is true, or to collapsedPx when it is false,
 * and skips the animation while a drag is in progress.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

private suspend fun animatePanelToExpandedState(
    panelHeightPx: Animatable<Float, AnimationVector1D>,
    fullPx: Float,
    collapsedPx: Float,
    draggingPanel: MutableState<Boolean>,
    expanded: MutableState<Boolean>
) {
    if (!draggingPanel.value) {
        panelHeightPx.animateTo(if (expanded.value) fullPx else collapsedPx)
    }
}
