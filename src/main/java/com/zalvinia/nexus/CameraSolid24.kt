package com.zalvinia.nexus

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/** The accent of the recording controls, the same violet the sound recorder draws with. */
val CatnipRecordAccent: Color = Color(0xFF7C5CFF)

/** A filled 24dp camera glyph; the lens is cut out of the body. */
val CameraSolid24: ImageVector = ImageVector.Builder(
    name = "CameraSolid24",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).addPath(
    pathData = addPathNodes(
        "M9,4h6l1.5,2H20a2,2 0 0 1 2,2v10a2,2 0 0 1 -2,2H4a2,2 0 0 1 -2,-2V8a2,2 0 0 1 2,-2h3.5z" +
            "M12,9.5a4,4 0 1 0 0,8a4,4 0 1 0 0,-8z"
    ),
    pathFillType = PathFillType.EvenOdd,
    fill = SolidColor(Color.Black),
).build()
