/*
 * Places the tab children in a row as wide as the maximum width. Each child is measured with no
 * minimum width, centered vertically within the tallest child's height, and centered horizontally
 * on a fixed anchor.
 */
package com.zalvinia.nexus

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.dp

internal val ActivityTabMeasurePolicy = MeasurePolicy { measurables, constraints ->
    val placeables = measurables.map {
        it.measure(constraints.copy(minWidth = 0))
    }
    val itemHeight = placeables.maxOf(Placeable::height)
    val contentWidth = constraints.maxWidth
    // At density 2.625, 71dp rounds to 186px, so with maxWidth 1080 the anchors are 186, 540 and
    // 894.
    val edgeOffset = 71.dp.roundToPx()
    val centerOffset = contentWidth / 2
    // Horizontal centers of the three tabs: left edge, middle, right edge.
    val xPositions = intArrayOf(
        edgeOffset,
        centerOffset,
        contentWidth - edgeOffset,
    )

    layout(contentWidth, itemHeight) {
        placeables.forEachIndexed { index, placeable ->
            placeable.place(
                x = xPositions[index] - placeable.width / 2,
                y = (itemHeight - placeable.height) / 2,
            )
        }
    }
}
