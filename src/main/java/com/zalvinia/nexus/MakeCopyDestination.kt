package com.zalvinia.nexus

import androidx.compose.animation.AnimatedContentScope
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
internal class MakeCopyDestination(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val overlayModifier: Modifier,
) {
    // Content of the make-copy destination; the scope is the navigation content receiver.
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The route only carries a token; the item itself is kept in the overlay store.
        val item = argStore.get(backStackEntry.toRoute<NavMakeCopy>().token) as FeedHomeItemUi?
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
                copiedItem.toGameChat(nav, argStore)
            },
            { it.toPreview(nav, argStore) },
            { it.toPublish(nav, argStore) },
            true,
            modifier = overlayModifier,
        )
    }

}
