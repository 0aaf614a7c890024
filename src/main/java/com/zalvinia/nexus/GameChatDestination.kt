package com.zalvinia.nexus

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * Builds the game chat screen from an item kept in the overlay store under the route token. Each
 * follow-up screen gets its own token through the same store.
 */
internal class GameChatDestination(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val overlayModifier: Modifier,
) {
    // Content of the game chat destination; the scope is the navigation content receiver.
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The route only carries a token; the item itself is kept in the overlay store.
        val item = argStore.get(backStackEntry.toRoute<NavGameChat>().token) as FeedHomeItemUi?
            ?: return
        // Opening another chat pushes on top of this one, so back returns to the previous chat.
        GameChatRoute(
            item,
            { nav.popBackStack() },
            { it.toGameChat(nav, argStore) },
            { it.toPreview(nav, argStore) },
            { it.toPublish(nav, argStore) },
            modifier = overlayModifier,
        )
    }

}
