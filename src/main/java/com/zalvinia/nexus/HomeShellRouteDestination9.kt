/*
 * Turns a NavEditCaption back-stack entry into the game details screen for the game stored under
 * the route's token. Comments are wired into the shared comment state holders in the same way as
 * the preview destination.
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

/**
 * Hosts the NavEditCaption destination; it takes no tab callback because leaving it never switches
 * tabs.
 */
internal class HomeShellRouteDestination9(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val currentUserId: String,
    private val onAuthenticationRequired: () -> Unit,
    private val overlayModifier: Modifier,
    private val commentsGameId: MutableState<String>,
    private val commentsGameAuthorName: MutableState<String>,
    private val commentPendingMedia: MutableState<PendingCommentMedia?>,
) {
    /**
     * Called with the entry being shown. The store lookup is not remembered, so it repeats on each
     * recomposition.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val route = entry.toRoute<NavEditCaption>()
        // Renders nothing when the token has no stored game.
        val game = argStore.get<FeedHomeItemUi>(route.token) ?: return
        // Both back actions pop a single entry, so "back to home" here returns only to the
        // previous screen. skipPreviewRecordOnOpen is set to true, which the preview destination
        // leaves at its default.
        GameDetailsRoute(
            game,
            currentUserId = currentUserId,
            onBack = { nav.popBackStack() },
            onBackToHome = { nav.popBackStack() },
            onComments = { gameId -> toComments(commentsGameId, commentsGameAuthorName, commentPendingMedia, gameId, game.authorName) },
            onAuthenticationRequired = onAuthenticationRequired,
            skipPreviewRecordOnOpen = true,
            modifier = overlayModifier,
        )
    }
}
