/*
 * Draw-behind block that paints a checkerboard, with 8 dp converted to pixels at the current
 * density.
 */
package com.zalvinia.nexus

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private object IdleAssetsGridCheckerboard : Function1<DrawScope, Unit> {
    override fun invoke(drawBehind: DrawScope) {
        drawBehind.drawCheckerboard(with(drawBehind) { 8.dp.toPx() })
    }
}
