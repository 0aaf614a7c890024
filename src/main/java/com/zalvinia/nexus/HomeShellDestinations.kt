/*
 * Binds each home-shell destination to its screen. Plain values are read from the typed route with
 * toRoute, and whole items are looked up in the OverlayArgStore by the route's token. The three
 * game-details destinations share GameDetailsPage. They differ only in whether the page opens on
 * the publish form and where the user lands after publishing. The AnimatedContentScope
 * destinations build a route-content lambda and invoke it at once with the scope and the
 * back-stack entry.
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

// The NavHost destinations of HomeShellRoute. Each reads its argument from the route or,
// through the route token, from the OverlayArgStore; a missing argument draws nothing.

@Composable
internal fun OtherProfileDestination(
    entry: NavBackStackEntry,
    currentUserId: String?,
    nav: NavHostController,
    argStore: OverlayArgStore,
    onTabSelected: (HomeTab) -> Unit,
    overlayModifier: Modifier,
    onShareProfile: (ProfileShareTarget) -> Unit,
) {
    // The user id comes straight from the typed route, so this destination needs no store lookup.
    val userId = entry.toRoute<NavOtherProfile>().userId
    // Game browsing and follow lists pass their targets through argStore tokens, while a report
    // carries the user id in the route itself. Asking for more games returns to NavHome and
    // selects the Home tab.
    OtherUserProfileRoute(
        userId = userId,
        currentUserId = currentUserId,
        onBack = { nav.popBackStack() },
        onBrowseGames = { items, index -> nav.toFeedDetails(argStore, FeedDetailsTarget(items, index)) },
        onFollowListRequested = { target -> nav.toFollowList(argStore, target) },
        onReportUser = { reportedId -> nav.toReportUser(reportedId) },
        onShareProfile = { profileUserId ->
            // Nothing is shared when no URL can be built for the user.
            buildProfileShareUrl(profileUserId)?.let { shareUrl ->
                onShareProfile(ProfileShareTarget(shareUrl = shareUrl, userId = profileUserId, showModeration = true))
            }
        },
        onLoadMoreGames = {
            nav.popBackStack(NavHome, inclusive = false)
            onTabSelected(HomeTab.Home)
        },
        modifier = overlayModifier,
    )
}

@Composable
internal fun AnimatedContentScope.FollowListDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    currentUserId: String?,
    nav: NavHostController,
    onTabSelected: (HomeTab) -> Unit,
    overlayModifier: Modifier,
) {
    // A null current user is passed on as an empty string.
    FollowListRouteContent(argStore, currentUserId.orEmpty(), nav, onTabSelected, overlayModifier)(this, entry)
}

@Composable
internal fun PublishDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    onTabSelected: (HomeTab) -> Unit,
    currentUserId: String?,
    onAuthenticationRequired: () -> Unit,
    overlayModifier: Modifier,
    onOpenComments: (String, String?, PendingCommentMedia?) -> Unit,
) {
    val game = argStore.get<FeedHomeItemUi>(entry.toRoute<NavPublish>().token) ?: return
    // Opens on the publish form, unlike the NavPreview destination.
    GameDetailsPage(game, nav, currentUserId, onAuthenticationRequired, overlayModifier, onOpenComments, startOnPublish = true) {
        // Publishing pops back to NavHome but keeps it on the stack, then selects the Home tab.
        nav.popBackStack(NavHome, inclusive = false)
        onTabSelected(HomeTab.Home)
    }
}

@Composable
internal fun AnimatedContentScope.GameResultDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    onTabSelected: (HomeTab) -> Unit,
    currentUserId: String?,
    overlayModifier: Modifier,
) {
    // As with the follow list, a null user id becomes an empty string before the content lambda
    // runs with this scope and entry.
    HomeShellRouteDestination7(argStore, nav, onTabSelected, currentUserId.orEmpty(), overlayModifier)(this, entry)
}

@Composable
internal fun PreviewDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    onTabSelected: (HomeTab) -> Unit,
    currentUserId: String?,
    onAuthenticationRequired: () -> Unit,
    overlayModifier: Modifier,
    onOpenComments: (String, String?, PendingCommentMedia?) -> Unit,
) {
    // Without startOnPublish, the page opens on its default view rather than the publish form.
    val game = argStore.get<FeedHomeItemUi>(entry.toRoute<NavPreview>().token) ?: return
    GameDetailsPage(game, nav, currentUserId, onAuthenticationRequired, overlayModifier, onOpenComments) {
        // The exit matches the publish destination: back to NavHome, then the Home tab is
        // selected.
        nav.popBackStack(NavHome, inclusive = false)
        onTabSelected(HomeTab.Home)
    }
}

@Composable
internal fun EditCaptionDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    currentUserId: String?,
    onAuthenticationRequired: () -> Unit,
    overlayModifier: Modifier,
    onOpenComments: (String, String?, PendingCommentMedia?) -> Unit,
) {
    // The lookup in the store uses the NavEditCaption token, in the same way as the other details
    // destinations.
    val game = argStore.get<FeedHomeItemUi>(entry.toRoute<NavEditCaption>().token) ?: return
    // Leaving never switches tabs, so a publish only pops this page.
    GameDetailsPage(game, nav, currentUserId, onAuthenticationRequired, overlayModifier, onOpenComments, startOnPublish = true) {
        nav.popBackStack()
    }
}

/** A game's details page; the author name for comments comes from the stored game, not the callback's id. */
@Composable
private fun GameDetailsPage(
    game: FeedHomeItemUi,
    nav: NavHostController,
    currentUserId: String?,
    onAuthenticationRequired: () -> Unit,
    overlayModifier: Modifier,
    onOpenComments: (String, String?, PendingCommentMedia?) -> Unit,
    startOnPublish: Boolean = false,
    onPublished: () -> Unit,
) {
    // onBack pops one entry, and the onPublished that the caller gives decides where publishing
    // leaves the user. Comments opened from this page never carry pending media.
    GameDetailsRoute(
        game,
        currentUserId = currentUserId,
        onBack = { nav.popBackStack() },
        onPublished = onPublished,
        onCommentsRequested = { gameId -> onOpenComments(gameId, game.authorName, null) },
        onLoginRequired = onAuthenticationRequired,
        startOnPublish = startOnPublish,
        modifier = overlayModifier,
    )
}

@Composable
internal fun ShareMediaDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    currentUserDisplayName: String?,
    currentUserEmail: String?,
    overlayModifier: Modifier,
    onOpenComments: (String, String?, PendingCommentMedia?) -> Unit,
) {
    // The item and the mode were stored together as one Pair by toShareMedia.
    val pair = argStore.get<Pair<FeedHomeItemUi, ShareMediaMode>>(entry.toRoute<NavShareMedia>().token) ?: return
    val overlayEchoHandle =
        currentUserDisplayName?.trim()?.takeIf { it.isNotBlank() }
            ?: currentUserEmail?.substringBefore("@")?.trim()?.takeIf { it.isNotBlank() }
    // Exactly one leading "@"; "@you" when no name can be used.
    val userHandle = overlayEchoHandle?.let { if (it.startsWith("@")) it else "@$it" } ?: "@you"
    ShareMediaRoute(
        item = pair.first,
        mode = pair.second,
        onBack = { nav.popBackStack() },
        onComment = { path: String, isVideo: Boolean ->
            // The share page closes first, so the comments open over the page below it; without a
            // game id the picked media is dropped.
            nav.popBackStack()
            pair.first.gameId?.let { onOpenComments(it, pair.first.authorName, PendingCommentMedia(path, isVideo)) }
        },
        userHandle = userHandle,
        modifier = overlayModifier,
    )
}

@Composable
internal fun AnimatedContentScope.ReportDestination(entry: NavBackStackEntry, nav: NavHostController, overlayModifier: Modifier) {
    // The content builder is called, and its result is invoked at once with this
    // AnimatedContentScope and the entry.
    ReportRouteContent(nav, overlayModifier)(this, entry)
}

@Composable
internal fun AnimatedContentScope.WebPageDestination(entry: NavBackStackEntry, nav: NavHostController, overlayModifier: Modifier) {
    WebPageRouteContent(nav, overlayModifier)(this, entry)
}

@Composable
internal fun AnimatedContentScope.ActivitySceneDestination(
    entry: NavBackStackEntry,
    argStore: OverlayArgStore,
    nav: NavHostController,
    overlayModifier: Modifier,
) {
    // Of the scope-based builders here, only this one and the follow-list and result ones also
    // receive argStore.
    ActivitySceneRouteContent(argStore, nav, overlayModifier)(this, entry)
}
