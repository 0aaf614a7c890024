/*
 * Lets the user drag out a rectangle on a full-screen canvas and reports it as fractions of the
 * canvas size, while also drawing an already chosen area. The drag callbacks keep the start and
 * current pixel points in remembered state. The draw block reads that state to show a live
 * preview. When the drag ends, normalizedArea turns the two corners into 0..1 values before
 * onAreaSelected receives them. drawDesignSelection maps fractions back to pixels for both the
 * saved area and the preview.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.ui.theme.AppColors
import kotlin.math.max
import kotlin.math.min

@Composable
fun GameChatDesignAreaOverlay(
    area: GameChatDesignAreaUi?,
    isSelecting: Boolean,
    onAreaSelected: (GameChatDesignAreaUi) -> Unit
) {
    var canvasSize = remember { mutableStateOf(IntSize.Zero) }
    var dragStart = remember { mutableStateOf<Offset?>(null) }
    var dragCurrent = remember { mutableStateOf<Offset?>(null) }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { canvasSize.value = it }
            .pointerInput(isSelecting, canvasSize.value) {
                // Returning here installs no drag handler, so drags do nothing while not selecting
                // or before the canvas has a size.
                if (!isSelecting || canvasSize.value.width <= 0 || canvasSize.value.height <= 0) return@pointerInput
                detectDragGestures(
                    onDragStart = { offset ->
                        dragStart.value = offset
                        dragCurrent.value = offset
                    },
                    onDrag = { change, _ ->
                        dragCurrent.value = change.position
                    },
                    onDragEnd = {
                        val start = dragStart.value
                        val current = dragCurrent.value
                        dragStart.value = null
                        dragCurrent.value = null
                        if (start != null && current != null) {
                            // Drags smaller than the minimum give null, and then onAreaSelected is
                            // not called.
                            normalizedArea(start, current, canvasSize.value)?.let(onAreaSelected)
                        }
                    },
                    onDragCancel = {
                        dragStart.value = null
                        dragCurrent.value = null
                    }
                )
            }
    ) {
        // The saved area is drawn first, so the live preview paints on top of it.
        area?.let { drawDesignSelection(it) }
        val start = dragStart.value
        val current = dragCurrent.value
        if (isSelecting && start != null && current != null) {
            normalizedArea(start, current, canvasSize.value)?.let { drawDesignSelection(it) }
        }
    }
}

fun DrawScope.drawDesignSelection(area: GameChatDesignAreaUi) {
    // Only the top-left corner is clamped into the canvas, and width and height are kept at least
    // 1 px so that even a zero-sized area stays visible.
    val left = (area.x * size.width).coerceIn(0f, size.width)
    val top = (area.y * size.height).coerceIn(0f, size.height)
    val width = (area.width * size.width).coerceAtLeast(1f)
    val height = (area.height * size.height).coerceAtLeast(1f)
    drawRect(
        color = AppColors.brandPrimary.copy(alpha = 0.18f),
        topLeft = Offset(left, top),
        size = Size(width, height)
    )
    drawRect(
        color = AppColors.brandPrimary,
        topLeft = Offset(left, top),
        size = Size(width, height),
        style = Stroke(width = 2.dp.toPx())
    )
}

/**
 * Corner order does not matter; for example, a 400x200 canvas with a drag from (300,150) to
 * (100,50) gives left 100, top 50, width 200, height 100, which becomes x 0.25, y 0.25, width 0.5,
 * height 0.5.
 */
fun normalizedArea(start: Offset, end: Offset, canvasSize: IntSize): GameChatDesignAreaUi? {
    if (canvasSize.width <= 0 || canvasSize.height <= 0) return null
    // Clamping happens before the width and height are computed, so a drag that leaves the canvas
    // is cut at its edge.
    val left = min(start.x, end.x).coerceIn(0f, canvasSize.width.toFloat())
    val top = min(start.y, end.y).coerceIn(0f, canvasSize.height.toFloat())
    val right = max(start.x, end.x).coerceIn(0f, canvasSize.width.toFloat())
    val bottom = max(start.y, end.y).coerceIn(0f, canvasSize.height.toFloat())
    val width = right - left
    val height = bottom - top
    // Selections narrower or shorter than 8 px are ignored
    if (width < 8f || height < 8f) return null
    return GameChatDesignAreaUi(
        x = left / canvasSize.width,
        y = top / canvasSize.height,
        width = width / canvasSize.width,
        height = height / canvasSize.height
    )
}
