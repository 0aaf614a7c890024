/*
 * Holds one composable that draws a thin pill-shaped bar in the theme's subtle stroke colour.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors

/** The grab bar drawn at the top of the app's bottom sheets. */
@Composable
fun sheetDragHandle() {
    // Padding comes first, so the 8 dp of space above and below lies outside the 36 by 4 dp bar,
    // and clipping before the fill rounds its ends.
    Box(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .size(width = 36.dp, height = 4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(AppColors.strokeSubtle),
    )
}
