/*
 * Draws the grid cell for items[index] with the game's cover and no label; a tap builds a feed
 * item from the game's id and title through createdGameInitialItem and hands it to onOpenGame.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.Game

private class RemixListOverlayItemContent(
    private val items: List<Game>,
    private val onOpenGame: (FeedHomeItemUi) -> Unit,
    private val context: Context,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val game = items[index]
        RemixGridCell(
            photoUrl = game.coverUrl,
            label = null,
            onClick = { onOpenGame(createdGameInitialItem(context, game.id, game.title)) },
        )
    }
}
