/*
 * Draws one grid cell showing the source item's cover, labelled "Original"; tapping it passes that
 * same source item, unchanged, to onOpenGame.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

private class RemixListOverlayCell(
    private val source: FeedHomeItemUi,
    private val onOpenGame: (FeedHomeItemUi) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope) {
        RemixGridCell(
            photoUrl = source.coverUrl,
            label = "Original",
            onClick = { onOpenGame(source) },
        )
    }
}
