/*
 * Resizes the panel with vertical drags. Each drag step snaps the height to a value kept within
 * collapsedPx to fullPx, and on release the expanded flag is set from the final height.
 * draggingPanel stays true through the gesture, and animatePanelToExpandedState skips animating
 * while that flag is set.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun PointerInputScope.handlePanelDrag(
    draggingPanel: MutableState<Boolean>,
    panelHeightPx: Animatable<Float, AnimationVector1D>,
    collapsedPx: Float,
    fullPx: Float,
    focusManager: FocusManager,
    expanded: MutableState<Boolean>,
    dragScope: CoroutineScope
) {
    // With collapsedPx 100 and fullPx 500 the threshold is 300. Releasing at 320 sets expanded to
    // true, while releasing at 280 sets it to false and clears focus.
    detectVerticalDragGestures(
        onDragStart = { draggingPanel.value = true },
        onDragEnd = {
            // The panel settles expanded once dragged past the midpoint.
            val shouldExpand = panelHeightPx.value >= (collapsedPx + fullPx) / 2f
            if (!shouldExpand) focusManager.clearFocus()
            expanded.value = shouldExpand
            draggingPanel.value = false
        },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            val nextHeight = (panelHeightPx.value - dragAmount).coerceIn(collapsedPx, fullPx)
            dragScope.launch {
                // The snap is launched in dragScope because onVerticalDrag is not a suspend
                // callback. dragAmount is subtracted, so an upward drag of -20 from 300 gives 320.
                snapPanelHeight(panelHeightPx, nextHeight)
            }
        }
    )
}
