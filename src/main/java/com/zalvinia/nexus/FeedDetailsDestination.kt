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
 * Builds the feed details screen from the overlay store and wires its actions to navigation and to
 * shared state owned by the caller. Edit requests and share targets are only written into the
 * given states, so whoever holds them decides what to show.
 */
internal class FeedDetailsDestination(
    private val argStore: OverlayArgStore,
    private val nav: NavHostController,
    private val currentUserId: String?,
    private val onAuthenticationRequired: () -> Unit,
    private val overlayModifier: Modifier,
    private val commentsGameId: MutableState<String>,
    private val commentsGameAuthorName: MutableState<String?>,
    private val commentPendingMedia: MutableState<PendingCommentMedia?>,
    private val shareTarget: MutableState<FeedHomeItemUi?>,
    private val feedDetailEditItem: MutableState<FeedHomeItemUi?>,
) {
    // Content of the feed details destination; the scope is the navigation content receiver.
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The route only carries a token; the target itself is kept in the overlay store.
        val target = argStore.get(backStackEntry.toRoute<NavFeedDetails>().token) as FeedDetailsTarget?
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
            initialIndex = initialIndex,
            onClose = { nav.popBackStack() },
            onOpenComments = { gameId ->
                toComments(
                    commentsGameId,
                    commentsGameAuthorName,
                    commentPendingMedia,
                    gameId,
                    target.items.firstOrNull { it.gameId == gameId }?.authorName,
                )
            },
            onRemixGame = { item -> item.toRemix(nav, argStore) },
            onShareGame = { item -> item.toShare(shareTarget) },
            onShareMediaGame = { item -> item.toShareMedia(nav, argStore, ShareMediaMode.Record) },
            currentUserId = currentUserId,
            onAuthenticationRequired = onAuthenticationRequired,
            onEditGame = { item -> feedDetailEditItem.value = item },
            onReportGame = { item -> item.gameId?.takeIf { it.isNotBlank() }?.let { nav.toReportGame(it) } },
            showPagedTitle = showPagedTitle,
            modifier = overlayModifier,
        )
    }

}
