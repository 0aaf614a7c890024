/*
 * Draw callback that fills its scope with a checkerboard whose cells are 8 dp, converted to
 * pixels.
 */
package com.zalvinia.nexus

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private object AssetsCheckerboardBackground : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            drawCheckerboard(cell = 8.dp.toPx())
        }
    }
}
