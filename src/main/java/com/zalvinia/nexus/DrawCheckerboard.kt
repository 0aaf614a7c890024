/*
 * Paints a two-color checkerboard over the whole draw scope: one full fill in the base color, then
 * one square for each alternate cell, row by row.
 */
package com.zalvinia.nexus

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.ceil

/** Fills the scope with [base] and paints every other [cell]-sized square in [alt]. */
fun DrawScope.drawCheckerboard(
    cell: Float,
    base: Color = Color.White,
    alt: Color = Color(0xFFE6E6E6),
) {
    // A zero or negative cell size would give an infinite or negative cell count, so nothing is
    // drawn for it.
    if (cell <= 0f) return
    // The base fill already covers every even cell, so the loop only draws the odd ones; a 90 by
    // 60 area with a cell of 30 has 6 cells, and 3 of them get drawn.
    drawRect(base)
    // ceil includes partial cells at the right and bottom edges; for example a width of 100 with a
    // cell of 30 gives 4 columns, the last one clipped by the scope.
    val cols = ceil(size.width / cell).toInt()
    val rows = ceil(size.height / cell).toInt()
    for (row in 0 until rows) {
        for (col in 0 until cols) {
            // Cells where row plus column is odd get the alternate color, so the top-left cell
            // always uses base.
            if ((row + col) % 2 == 1) {
                drawRect(alt, topLeft = Offset(col * cell, row * cell), size = Size(cell, cell))
            }
        }
    }
}
