package com.zalvinia.nexus

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/** Draw-behind that paints the transparency checkerboard with 8 dp cells. */
val checkerboardDraw: DrawScope.() -> Unit = { drawCheckerboard(8.dp.toPx()) }
