/*
 * Grid cell that shows the make-entry tile and forwards taps to onMake.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyGridItemScope.EntryTileCell(
    isVideo: Boolean,
    onMake: () -> Unit,
) {
    // An aspect ratio of 1 keeps the tile square, with its height matching the column width.
    MakeEntryTile(
        isVideo = isVideo,
        onClick = onMake,
        modifier = Modifier.aspectRatio(1f),
    )
}
