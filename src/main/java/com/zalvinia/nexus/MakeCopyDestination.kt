package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * Same chat route as the game chat destination, but started in copy mode by the trailing true
 * argument.
 */
@Composable
internal fun MakeCopyDestination(
    backStackEntry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    overlayModifier: Modifier,
) {
        // The route only carries a token; the item itself is kept in the overlay store.
        val item = argStore.get<FeedHomeItemUi>(backStackEntry.toRoute<NavMakeCopy>().token)
            ?: return
        // The chat callback here differs from the plain chat destination.
        GameChatRoute(
            item,
            { nav.popBackStack() },
            { copiedItem ->
                // Replace the copy screen with the chat of the new copy.
                nav.popBackStack()
                // Runs after the pop, so the new chat takes the copy screen's place and back skips
                // the copy screen.
                nav.toGameChat(argStore, copiedItem)
            },
            { nav.toPreview(argStore, it) },
            { nav.toPublish(argStore, it) },
            true,
            modifier = overlayModifier,
        )
}
