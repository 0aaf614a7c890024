/*
 * Draws the game details overlay for a NavPublish entry. The game is read from argStore under the
 * route's token. Back pops one entry. Back-to-home pops to NavHome, keeping it, and then selects
 * the Home tab. Opening comments sends the game id and the stored author name to toComments.
 */
package com.zalvinia.nexus

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.home.domain.HomeTab

/**
 * Hosts the NavPublish destination as a game details overlay; the three MutableState holders are
 * written by toComments so the comments sheet knows which game, author and pending media to show.
 */
internal class HomeShellRouteDestination6(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val onTabSelected: (HomeTab) -> Unit,
    private val currentUserId: String,
    private val onAuthenticationRequired: () -> Unit,
    private val overlayModifier: Modifier,
    private val commentsGameId: MutableState<String>,
    private val commentsGameAuthorName: MutableState<String>,
    private val commentPendingMedia: MutableState<PendingCommentMedia?>,
) {
    /**
     * This runs on every recomposition of the destination, so the route and the argStore lookup
     * are repeated each time rather than cached.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Only the token is read from the decoded route. The game-detail push fallback reaches
        // this screen through toPreview, not through this route.
        val route = entry.toRoute<NavPublish>()
        // The game travels through argStore keyed by the route token rather than in the route
        // itself; if the entry is gone, nothing is drawn.
        val game = argStore.get<FeedHomeItemUi>(route.token) ?: return
        // Preview recording is skipped on open here, unlike the NavPreview destination.
        GameDetailsRoute(
            game,
            currentUserId = currentUserId,
            onBack = { nav.popBackStack() },
            onBackToHome = {
                nav.popBackStack(NavHome, inclusive = false)
                onTabSelected(HomeTab.Home)
            },
            onComments = { gameId -> toComments(commentsGameId, commentsGameAuthorName, commentPendingMedia, gameId, game.authorName) },
            onAuthenticationRequired = onAuthenticationRequired,
            skipPreviewRecordOnOpen = true,
            modifier = overlayModifier,
        )
    }
}
