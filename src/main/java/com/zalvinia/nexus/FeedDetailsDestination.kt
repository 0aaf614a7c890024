package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * Builds the feed details screen from the overlay store and wires its actions to navigation and to
 * the caller. Comments, share and the own-post "more" sheet are handed to the caller, so whoever
 * holds them decides what to show; a guest's like asks for authentication.
 */
@Composable
internal fun FeedDetailsDestination(
    backStackEntry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    currentUserId: String?,
    onAuthenticationRequired: () -> Unit,
    overlayModifier: Modifier,
    onOpenComments: (gameId: String, authorName: String?) -> Unit,
    onShare: (FeedHomeItemUi) -> Unit,
    onMore: (FeedHomeItemUi) -> Unit,
) {
        // The route only carries a token; the target itself is kept in the overlay store.
        val target = argStore.get<FeedDetailsTarget>(backStackEntry.toRoute<NavFeedDetails>().token)
            ?: return
        // Values are read once from the stored target. If the token has no entry, nothing is
        // drawn, which leaves an empty destination rather than a crash.
        val items = target.items
        val initialIndex = target.initialIndex
        val showPagedTitle = target.showPagedTitle
        // The comments author is looked up by game id in the paged items; with no match, or a
        // duplicate id, the first match or null is passed. Reports are sent only for a non-blank
        // game id.
        FeedDetailsScreen(
            items = items,
            initialPage = initialIndex,
            onBack = { nav.popBackStack() },
            onCommentsRequested = { gameId ->
                onOpenComments(
                    gameId,
                    target.items.firstOrNull { it.gameId == gameId }?.authorName,
                )
            },
            onItemAction = onShare,
            onItemLike = { if (currentUserId.isNullOrBlank()) onAuthenticationRequired() },
            currentUserId = currentUserId,
            onEditPost = onMore,
            onReport = { item -> item.gameId?.takeIf { it.isNotBlank() }?.let { nav.toReportGame(it) } },
            showPageIndicator = showPagedTitle,
            modifier = overlayModifier,
        )
}
