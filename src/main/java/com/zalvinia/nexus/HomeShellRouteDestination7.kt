/*
 * Draws the game result overlay for a NavGameResult entry, using the game stored in argStore under
 * the route's token.
 */
package com.zalvinia.nexus

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.home.domain.HomeTab

/**
 * Hosts the NavGameResult destination, showing a game's result with a way into its chat.
 */
internal class HomeShellRouteDestination7(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val onTabSelected: (HomeTab) -> Unit,
    private val currentUserId: String,
    private val overlayModifier: Modifier,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Only the route's token is used, and only as the argStore key.
        val route = entry.toRoute<NavGameResult>()
        // Without a stored game for this token the composable returns early and renders nothing.
        val game = argStore.get<FeedHomeItemUi>(route.token) ?: return
        // Close pops one entry. Edit chat passes the same stored game to toGameChat. Published
        // pops back to NavHome, keeping it, and then selects the Home tab.
        GameResultRoute(
            game,
            onClose = { nav.popBackStack() },
            onEditChat = { toGameChat(nav, argStore, game) },
            onPublished = {
                nav.popBackStack(NavHome, inclusive = false)
                onTabSelected(HomeTab.Home)
            },
            modifier = overlayModifier,
        )
    }
}
