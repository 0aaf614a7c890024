/*
 * Shows the game chat overlay for the item stored in the overlay store under the route's token,
 * and draws nothing when no item is stored. Back pops the stack, and the other callbacks open a
 * further chat, preview or publish overlay.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

@Composable
internal fun GameChatDestination(
    backStackEntry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    overlayModifier: Modifier,
) {
        // The route only carries a token; the item itself is kept in the overlay store.
        val item = argStore.get<FeedHomeItemUi>(backStackEntry.toRoute<NavGameChat>().token)
            ?: return
        // Unlike the copy destination, no extra positional flag is passed here.
        GameChatRoute(
            item,
            { nav.popBackStack() },
            { nav.toGameChat(argStore, it) },
            { nav.toPreview(argStore, it) },
            { nav.toPublish(argStore, it) },
            modifier = overlayModifier,
        )
}
