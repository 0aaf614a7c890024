/*
 * Builds grid-item content for a square (1:1) tile that calls onMake when clicked.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

fun UploadMakeImageItem(onMake: () -> Unit): @Composable LazyGridItemScope.() -> Unit = {
    UploadMakeImageTile(
        onClick = onMake,
        modifier = Modifier.aspectRatio(1f),
    )
}
