/*
 * Turns a NavPreview back-stack entry into the game details screen. The route's token looks up a
 * FeedHomeItemUi in the shared OverlayArgStore. The back action pops one entry. The home action
 * pops down to NavHome, keeping NavHome, and then selects the Home tab. Comments open through
 * toComments, which receives the three MutableState holders passed into this class.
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
 * Hosts the NavPreview destination with the same game details screen as NavPublish, but without
 * skipPreviewRecordOnOpen, so opening a preview leaves that flag at the route's default.
 */
internal class HomeShellRouteDestination8(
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
     * The nav host calls this for the entry. The argStore lookup is not remembered, so it runs
     * again on every recomposition, and the screen shows only while the token still resolves to a
     * game.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // toRoute decodes the entry's arguments into NavPreview, and only its token is read here.
        val route = entry.toRoute<NavPreview>()
        // Returns with no UI when argStore has no game for the route token.
        val game = argStore.get<FeedHomeItemUi>(route.token) ?: return
        // The author name comes from the stored game and not from the gameId the callback passes
        // in.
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
            modifier = overlayModifier,
        )
    }
}
