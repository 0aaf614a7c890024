/*
 * Builds the home screen as one layered Box: the tabs stacked on top of each other, the bottom tab
 * bar, a NavHost for secondary pages, and then every overlay in drawing order. Login, account and
 * sheet visibility arrive as parameters with matching callbacks. Share, comments, web page,
 * delete, block, loading and deep-link state live in local remembered variables, which tab routes,
 * destinations and the push collector set through small helpers. Every navigation helper receives
 * the same nav controller and arg store, so any tab, panel or sheet can push a secondary page.
 * Effects keyed on currentUserId reset overlays and per-user tab state when the account changes,
 * and two back handlers close overlays and panels in a fixed priority order.
 */
package com.zalvinia.nexus

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.home.presentation.HomeScreenUiState
import com.zalvinia.nexus.home.presentation.HomeUiState
import com.zalvinia.nexus.push.PushOpenRouter
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Top-level const vals are compile-time constants inlined at each place they are read, so changing
 * one means recompiling every reader.
 */
const val FEED_LOAD_MORE_PREFETCH_DISTANCE = 5

const val FEED_COVER_PREFETCH_RADIUS = 2

const val FEED_PAGER_BEYOND_VIEWPORT_PAGE_COUNT = 2

const val FEED_COVER_IMAGE_SIZE = 768

/**
 * Duration of the feed content transition, in milliseconds.
 */
const val FEED_CONTENT_TRANSITION_MS = 1000

// Home shell: tab contents, tab bar, secondary pages and every overlay (auth, settings, sheets, dialogs).
@Composable
fun HomeShellRoute(
    screenState: HomeScreenUiState = HomeScreenUiState.from(HomeUiState(HomeTab.Home)),
    showLogin: Boolean = false,
    showEmailAuth: Boolean = false,
    showSignUpVerification: Boolean = false,
    verificationEmail: String = "",
    showForgotPasswordEmail: Boolean = false,
    showForgotPasswordCode: Boolean = false,
    showResetPassword: Boolean = false,
    forgotPasswordEmail: String = "",
    emailAuthEmail: String = "",
    emailAuthPassword: String = "",
    emailAuthSignUpMode: Boolean = false,
    showEmailNotRegistered: Boolean = false,
    currentUserId: String? = null,
    currentUserEmail: String? = null,
    currentUserDisplayName: String? = null,
    currentUserPhotoUrl: String? = null,
    authInProgress: Boolean = false,
    authErrorMessage: String? = null,
    showCreateEntry: Boolean = false,
    showSettings: Boolean = false,
    showBlocklist: Boolean = false,
    showProfileAssets: Boolean = false,
    showDeleteAccountCode: Boolean = false,
    deleteAccountEmail: String = "",
    authProvider: AuthProvider? = null,
    onTabSelected: (HomeTab) -> Unit = {},
    onCreateRequested: () -> Unit = {},
    onAuthenticationRequired: () -> Unit = {},
    onLoginDismissed: () -> Unit = {},
    onEmailAuthDismissed: () -> Unit = {},
    onSignUpVerificationDismissed: () -> Unit = {},
    onForgotPasswordDismissed: () -> Unit = {},
    onCreateEntryDismissed: () -> Unit = {},
    onEmailLoginRequested: () -> Unit = {},
    onOtherLoginRequested: () -> Unit = {},
    onEmailAuthSubmit: (String, String, Boolean) -> Unit = { _, _, _ -> },
    onSignUpCodeSubmitted: (String) -> Unit = {},
    onSignUpCodeResend: () -> Unit = {},
    onEmailAuthForgotPassword: (String) -> Unit = {},
    onForgotPasswordEmailSubmitted: (String) -> Unit = {},
    onForgotPasswordCodeSubmitted: (String) -> Unit = {},
    onForgotPasswordCodeResend: () -> Unit = {},
    onNewPasswordSubmitted: (String) -> Unit = {},
    onEmailNotRegisteredDismissed: () -> Unit = {},
    onEmailNotRegisteredSignUp: () -> Unit = {},
    onSettingsRequested: () -> Unit = {},
    onProfileAssetsRequested: () -> Unit = {},
    onProfileAssetsDismissed: () -> Unit = {},
    onSettingsDismissed: () -> Unit = {},
    onSignOutRequested: () -> Unit = {},
    onBlocklistDismissed: () -> Unit = {},
    onBlocklistRequested: () -> Unit = {},
    onDeleteAccountDismissed: () -> Unit = {},
    onDeleteAccountCodeSubmitted: (String) -> Unit = {},
    onDeleteAccountCodeResend: () -> Unit = {},
    onDeleteAccountRequested: () -> Unit = {},
    onLikeRequested: (String, Boolean) -> Unit = { _, _ -> },
    onFollowAuthorRequested: (String) -> Unit = {},
    onRefreshFeed: () -> Unit = {},
    onLoadMoreFeed: () -> Unit = {},
    onFeedItemPresented: (FeedHomeItemUi) -> Unit = {},
    onFeedItemInteracted: (FeedHomeItemUi, FeedGestureType) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
) {
    // Falls back to Home when no tab bar item is marked selected.
    val selectedTab = screenState.tabBar.items.firstOrNull { it.isSelected }?.tab ?: HomeTab.Home

    // Set by the feed details page's "more" action. While non-null, the creation sheet near the
    // end of the Box is drawn. Like the other panel states below, it uses plain remember, so it
    // does not survive activity recreation, unlike the tab state kept by the saveable holder.
    var feedDetailEditItem by remember { mutableStateOf<FeedHomeItemUi?>(null) }
    // Only the sheet's delete action sets this, after it has cleared the sheet itself, so the
    // sheet and the confirm dialog are never both shown for the same action.
    var feedDetailDeleteItem by remember { mutableStateOf<FeedHomeItemUi?>(null) }
    // Set from the share panel's block action. A non-null value shows the block confirm dialog and
    // also appears in both feed-visible conditions, so the feed is inactive while the dialog is
    // up.
    var blockConfirmTarget by remember { mutableStateOf<FeedHomeItemUi?>(null) }
    // Written by toShare and by the feed details page's share action. A non-null value draws the
    // share panel and counts toward hasModalSibling.
    var shareTarget by remember { mutableStateOf<FeedHomeItemUi?>(null) }
    // Set by the profile tab and by the other-profile page. Unlike shareTarget, it carries a share
    // URL and a moderation flag instead of a feed item.
    var profileShareTarget by remember { mutableStateOf<ProfileShareTarget?>(null) }
    // The switch for the comments panel. Only toComments and closeComments write it, so the author
    // name and pending media always change together with it.
    var commentsGameId by remember { mutableStateOf<String?>(null) }
    // Filled from settings links and from push intents. Drawn last in the Box, so it covers every
    // other overlay until its own close callback clears it.
    var webPageTarget by remember { mutableStateOf<WebPageTarget?>(null) }
    var commentsGameAuthorName by remember { mutableStateOf<String?>(null) }
    var commentPendingMedia by remember { mutableStateOf<PendingCommentMedia?>(null) }
    // Local counter. The feed receives its sum with screenState.feedJumpTopTick, so a change to
    // either one changes the value the feed sees. Example: with this at 3 and the jump tick at 2
    // the feed gets 5, and a reselect of Home makes it 6.
    var feedScrollToTopTick by remember { mutableIntStateOf(0) }
    // Keyed on the user, so the saved feed page returns to 0 after an account change instead of
    // pointing into another user's feed.
    var savedFeedPage by remember(currentUserId) { mutableIntStateOf(0) }
    // Refresh counters for the non-feed tabs. Each route receives the number, and a reselect of
    // its tab increments it, so the route sees a new value.
    var draftsRefreshSignal by remember { mutableIntStateOf(0) }
    var activityRefreshSignal by remember { mutableIntStateOf(0) }
    var profileRefreshSignal by remember { mutableIntStateOf(0) }
    // The tab whose refresh indicator the tab bar shows. A reselect sets it, and either the
    // home-loading effect or the tab's own done callback clears it.
    var refreshingTab by remember { mutableStateOf<HomeTab?>(null) }
    // Records that the refreshing tab has actually started loading. The home effect writes it when
    // the feed loading flag turns true, and each other route writes it through its start callback.
    var observedRefreshingTabLoading by remember { mutableStateOf<HomeTab?>(null) }
    val context = LocalContext.current
    // Scope bound to this composable. It runs the published-game load, the post delete, the block
    // and the push handling, so all of them stop when the shell leaves composition.
    val routeScope = rememberCoroutineScope()
    // Drives the dimmed spinner layer further down. The sign-out effect resets it to false.
    var loadingPublishedGame by remember { mutableStateOf(false) }
    // Filled only by the push intent handler. It counts toward hasAuthOverlay, so the first back
    // handler can clear it, and while non-null the template details route is drawn.
    var deepLinkTemplate by remember { mutableStateOf<GameTemplate?>(null) }

    // Setting the game id opens the comments panel. Author and media are replaced together, so a
    // null media clears any earlier one.
    fun toComments(gameId: String, authorName: String?, media: PendingCommentMedia? = null) {
        commentsGameId = gameId
        commentsGameAuthorName = authorName
        commentPendingMedia = media
    }

    // Every action that leaves the comments clears all three comment fields together, so stale
    // author or media data never carries over to the next open.
    fun closeComments() {
        commentsGameId = null
        commentsGameAuthorName = null
        commentPendingMedia = null
    }

    // Only records the item. The share panel appears because the Box reads shareTarget further
    // down.
    fun toShare(item: FeedHomeItemUi) {
        shareTarget = item
    }

    // Same pattern as toShare, for the profile share panel.
    fun toProfileShare(target: ProfileShareTarget) {
        profileShareTarget = target
    }

    // Wraps the pair in a WebPageTarget. Settings is the caller here, and the page then draws
    // above the settings overlay.
    fun toWebPage(url: String, pageTitle: String) {
        webPageTarget = WebPageTarget(url, pageTitle)
    }

    // Ends the home pull-to-refresh indicator once the feed has gone through a loading cycle.
    LaunchedEffect(refreshingTab, screenState.isFeedLoading) {
        // Only the home tab is ended here. The other tabs report their own start and end through
        // the callbacks passed to their routes.
        if (refreshingTab == HomeTab.Home) {
            // The loading state must be seen true at least once before false counts as done.
            // Otherwise a refresh tapped while the feed is idle would clear the indicator before
            // the reload had even started.
            if (screenState.isFeedLoading) {
                // Example: a reselect of Home sets refreshingTab to Home. The first run still sees
                // loading false and an empty observed value, so it does nothing. When loading
                // turns true, the observed value becomes Home. When loading turns false again, the
                // branch below clears both values.
                observedRefreshingTabLoading = HomeTab.Home
            } else if (observedRefreshingTabLoading == HomeTab.Home) {
                // Both values are cleared together, so the next refresh starts its cycle from
                // scratch.
                refreshingTab = null
                observedRefreshingTabLoading = null
            }
        }
    }

    // One controller and one arg store serve the whole shell. They are passed into every to*
    // helper and destination, so objects can be handed to a page through the store while the route
    // carries only simple values.
    val nav = rememberNavController()
    val argStore = rememberOverlayArgStore()
    // Read as State, so any navigation recomposes the shell and updates onSecondaryPage and the
    // keyboard effect.
    val currentEntry by nav.currentBackStackEntryAsState()
    // A null entry, before the graph is set up, counts as being on the home page. Any route other
    // than NavHome means a secondary page sits over the tabs.
    val onSecondaryPage = currentEntry?.destination?.route?.let { it != NavHome::class.qualifiedName } ?: false
    // Any of these panels counts as a modal over the current page. The feed's isActive flag and
    // the second back handler both depend on it.
    val hasModalSibling = shareTarget != null || profileShareTarget != null || commentsGameId != null

    // Signed out: drop back to home and clear every user-bound overlay.
    LaunchedEffect(currentUserId) {
        // Blank counts as signed out as well as null. The effect also runs on first composition,
        // so a guest start goes through the same reset.
        if (currentUserId.isNullOrBlank()) {
            // inclusive = false keeps NavHome itself, so the back stack empties down to the home
            // route rather than losing its start destination.
            nav.popBackStack(NavHome, inclusive = false)
            shareTarget = null
            profileShareTarget = null
            closeComments()
            feedDetailEditItem = null
            feedDetailDeleteItem = null
            blockConfirmTarget = null
            loadingPublishedGame = false
            // Guarded so onTabSelected is not re-sent when home is already selected.
            if (selectedTab != HomeTab.Home) {
                // Home is the tab the reset returns to, so a signed-out user always lands on the
                // feed.
                onTabSelected(HomeTab.Home)
            }
        }
    }
    // Runs once for the lifetime of this composable, independent of the signed-in user.
    LaunchedEffect(Unit) {
        AppRuntimeGraph.preloadCreateTemplates()
    }
    LaunchedEffect(currentUserId) {
        // Runs again on every user change, including to null.
        AppRuntimeGraph.preloadAuthedHomeTabs(currentUserId)
    }
    LaunchedEffect(selectedTab) {
        // Keyed on the selected tab, so it runs on first composition and again on every switch,
        // but not when the same tab is reselected.
        AppRuntimeGraph.onHomeTabAppeared(selectedTab)
    }
    LaunchedEffect(Unit) {
        // The collection lives as long as this composable. A push intent arriving while it is not
        // in composition is not handled here.
        PushOpenRouter.intents.collect { intent ->
            openPushIntent(
                intent, routeScope, context, onTabSelected, nav, argStore,
                onTemplate = { deepLinkTemplate = it },
                onWebPage = { webPageTarget = it },
            )
        }
    }

    // A Box draws its children in declaration order, so the layering is: tabs, tab bar, NavHost
    // pages, spinner, auth and account overlays, sheets, dialogs, panels, and last the web page.
    Box(modifier.fillMaxSize().background(AppColors.backgroundPage)) {
        // Any of these flags makes the first back handler active. The same value also switches the
        // feed off as the active page.
        val hasAuthOverlay = deepLinkTemplate != null || showEmailNotRegistered || showDeleteAccountCode ||
            showProfileAssets || showBlocklist || showSettings || showCreateEntry || showResetPassword ||
            showForgotPasswordCode || showForgotPasswordEmail || showSignUpVerification || showEmailAuth || showLogin
        // Captured once here and shared by overlayModifier and the keyboard effect below.
        val overlayFocusManager = LocalFocusManager.current
        val overlayKeyboard = LocalSoftwareKeyboardController.current
        // Tapping empty overlay space dismisses the keyboard.
        val overlayModifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    overlayKeyboard?.hide()
                    overlayFocusManager.clearFocus(true)
                },
            )

        // Every change of tab, page, overlay or panel hides the keyboard and drops focus, so the
        // keyboard from a closed screen does not stay open over the next one.
        LaunchedEffect(selectedTab, currentEntry, hasAuthOverlay, commentsGameId, shareTarget, profileShareTarget) {
            // The controller can be null, hence the safe call. clearFocus is forced, so focus is
            // dropped even where a focused field would otherwise keep it.
            overlayKeyboard?.hide()
            overlayFocusManager.clearFocus(true)
        }

        InAppBannerHost()

        // The holder keeps each tab's saveable state under its own key, including state of a tab
        // whose content is recreated under the same key.
        val tabStateHolder = rememberSaveableStateHolder()
        // Reset per user, so a sign-in or sign-out starts with only the selected tab composed
        // again.
        val visitedTabs = remember(currentUserId) { mutableStateListOf<HomeTab>() }
        // The list only grows for a given user. Once a tab is added it stays composed, hidden,
        // until currentUserId changes and the list is rebuilt.
        LaunchedEffect(selectedTab, currentUserId) {
            if (!visitedTabs.contains(selectedTab)) {
                visitedTabs.add(selectedTab)
            }
        }
        // Warm up the signed-in tabs one by one after the first frame.
        LaunchedEffect(currentUserId) {
            if (currentUserId.isNullOrBlank()) return@LaunchedEffect
            // Example: a user signed in on Activity waits 500 ms, adds Drafts, waits 150 ms, adds
            // Profile and waits 150 ms. Activity is skipped without a wait because it is already
            // visited. Home and Create are never warmed here. A user change restarts the effect
            // and cancels any delay in progress.
            delay(500L)
            for (tab in listOf(HomeTab.Activity, HomeTab.Drafts, HomeTab.Profile)) {
                if (!visitedTabs.contains(tab)) {
                    visitedTabs.add(tab)
                    delay(150L)
                }
            }
        }
        // Appending the selected tab covers the first frame after a switch, before the effect
        // above has recorded it. distinct() keeps each tab composed once even when it is both
        // visited and selected.
        val composedTabs = (visitedTabs + selectedTab).distinct()

        Box(Modifier.fillMaxSize()) {
            // Iteration follows first-visit order, but stacking does not depend on it, because the
            // zIndex below always lifts the selected tab above the rest.
            for (tab in composedTabs) {
                val tabActive = tab == selectedTab
                // Keying on both user and tab throws away a tab's whole composition when the
                // signed-in user changes, so nothing from one account's tab is reused for another.
                key(currentUserId, tab) {
                    // alpha 0 hides a tab while keeping its composition alive, so its coroutines
                    // and in-memory state carry on between switches.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .zIndex(if (tabActive) 1f else 0f)
                            .alpha(if (tabActive) 1f else 0f)
                            .pointerInput(tabActive) {
                                // Hidden tabs swallow all touches.
                                if (!tabActive) {
                                    // Consuming every change in the Initial pass stops an
                                    // invisible tab from reacting to taps aimed at the visible one
                                    // beneath or above it. The loop runs until pointerInput
                                    // restarts when tabActive changes.
                                    awaitPointerEventScope {
                                        // awaitPointerEvent suspends between events, so this loop
                                        // does not spin. It ends only when the pointerInput block
                                        // is cancelled.
                                        while (true) {
                                            awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                                        }
                                    }
                                }
                            }
                    ) {
                        // The saved-state key pairs the user (or "guest" when null) with the tab,
                        // so scroll positions and other saveable state stay per account and per
                        // tab while a tab is hidden or recreated.
                        tabStateHolder.SaveableStateProvider("${currentUserId ?: "guest"}/$tab") {
                            when (tab) {
                                HomeTab.Home -> {
                                    // Arguments are positional in FeedHomeScreen's parameter
                                    // order, which the named call in the Create branch spells out.
                                    // The fourth argument is the scroll-to-top sum. The
                                    // last-but-one argument is the active flag: the feed counts as
                                    // active only when its tab is selected and no secondary page,
                                    // auth overlay, modal panel or block dialog is present.
                                    FeedHomeScreen(
                                        screenState.feed,
                                        savedFeedPage,
                                        { savedFeedPage = it },
                                        feedScrollToTopTick + screenState.feedJumpTopTick,
                                        onLoadMoreFeed,
                                        onFeedItemPresented,
                                        onFeedItemInteracted,
                                        { gameId ->
                                            CatnipsAnalytics.contentAction("comment", gameId, "home")
                                            // The author name is looked up in the items currently
                                            // loaded. If the game has dropped out of the list, it
                                            // is passed as null.
                                            toComments(
                                                gameId,
                                                screenState.feed.items.firstOrNull { it.gameId == gameId }?.authorName,
                                            )
                                        },
                                        { toGameChat(nav, argStore, it) },
                                        {
                                            // A missing game id becomes an empty string only for
                                            // the analytics call. The remix helper still gets the
                                            // whole item.
                                            CatnipsAnalytics.contentAction("click_remix", it.gameId ?: "", "home")
                                            toRemix(nav, argStore, it)
                                        },
                                        {
                                            CatnipsAnalytics.contentAction("click_share", it.gameId ?: "", "home")
                                            toShare(it)
                                        },
                                        { toShareMedia(nav, argStore, it, ShareMediaMode.Record) },
                                        { gameId, target ->
                                            Timber.i(
                                                "FeedLikeTrace ui home click gameId=%s target=%s currentUserIdBlank=%s",
                                                gameId, target, currentUserId.isNullOrBlank(),
                                            )
                                            // Likes need a signed-in user. Guests are routed to
                                            // authentication and the like is not sent.
                                            if (!currentUserId.isNullOrBlank()) {
                                                // The analytics event is sent only on the signed-in
                                                // path, so guest taps are never counted as likes.
                                                CatnipsAnalytics.contentAction("like", gameId, "home")
                                                onLikeRequested(gameId, target)
                                            } else {
                                                onAuthenticationRequired()
                                            }
                                        },
                                        { userId, gameId ->
                                            if (!currentUserId.isNullOrBlank()) {
                                                // The header click is only tracked when a game id is
                                                // present, but the profile still opens either way.
                                                if (gameId != null) {
                                                    CatnipsAnalytics.contentAction("click_header", gameId)
                                                }
                                                // Viewing another profile follows the same rule as
                                                // likes: a guest is sent to authentication instead.
                                                toProfile(nav, userId)
                                            } else {
                                                onAuthenticationRequired()
                                            }
                                        },
                                        { authorId ->
                                            CatnipsAnalytics.contentAction("follow", authorId, "home")
                                            onFollowAuthorRequested(authorId)
                                        },
                                        { tapped -> openParentRemixList(routeScope, nav, argStore, tapped) },
                                        tabActive && !onSecondaryPage && !hasAuthOverlay && !hasModalSibling &&
                                            blockConfirmTarget == null,
                                        onRefreshFeed,
                                    )
                                }
                                HomeTab.Create -> {
                                    // This tab renders the same feed with named arguments. It
                                    // passes no saved page, scroll-to-top tick, parent remix
                                    // handler or refresh callback, so those use FeedHomeScreen's
                                    // defaults.
                                    FeedHomeScreen(
                                        uiState = screenState.feed,
                                        onLoadMore = onLoadMoreFeed,
                                        onItemPresented = onFeedItemPresented,
                                        onItemInteracted = onFeedItemInteracted,
                                        onCommentsRequested = { gameId ->
                                            CatnipsAnalytics.contentAction("comment", gameId, "home")
                                            toComments(
                                                gameId,
                                                screenState.feed.items.firstOrNull { it.gameId == gameId }?.authorName,
                                            )
                                        },
                                        onGameSelected = { toGameChat(nav, argStore, it) },
                                        onRemixRequested = {
                                            CatnipsAnalytics.contentAction("click_remix", it.gameId ?: "", "home")
                                            toRemix(nav, argStore, it)
                                        },
                                        onShareRequested = {
                                            CatnipsAnalytics.contentAction("click_share", it.gameId ?: "", "home")
                                            toShare(it)
                                        },
                                        onCameraRequested = { toShareMedia(nav, argStore, it, ShareMediaMode.Record) },
                                        onLikeRequested = { gameId, target ->
                                            Timber.i(
                                                "FeedLikeTrace ui create click gameId=%s target=%s currentUserIdBlank=%s",
                                                gameId, target, currentUserId.isNullOrBlank(),
                                            )
                                            if (!currentUserId.isNullOrBlank()) {
                                                // Same guard as the Home branch: the like is sent
                                                // only when a user id is present.
                                                CatnipsAnalytics.contentAction("like", gameId, "home")
                                                onLikeRequested(gameId, target)
                                            } else {
                                                onAuthenticationRequired()
                                            }
                                        },
                                        onAuthorSelected = { userId, gameId ->
                                            if (!currentUserId.isNullOrBlank()) {
                                                // As on Home, a null game id skips only the
                                                // analytics event. The profile still opens.
                                                if (gameId != null) {
                                                    CatnipsAnalytics.contentAction("click_header", gameId)
                                                }
                                                toProfile(nav, userId)
                                            } else {
                                                onAuthenticationRequired()
                                            }
                                        },
                                        onFollowAuthor = { authorId ->
                                            CatnipsAnalytics.contentAction("follow", authorId, "home")
                                            onFollowAuthorRequested(authorId)
                                        },
                                        feedVisible = tabActive && !onSecondaryPage && !hasAuthOverlay &&
                                            !hasModalSibling && blockConfirmTarget == null,
                                    )
                                }
                                HomeTab.Profile -> {
                                    // The sixth and seventh arguments are the refresh start and
                                    // done callbacks. The start callback marks Profile as observed
                                    // loading, which the done callback then checks before
                                    // clearing.
                                    ProfileTabRoute(
                                        currentUserId,
                                        currentUserEmail,
                                        currentUserDisplayName,
                                        currentUserPhotoUrl,
                                        profileRefreshSignal,
                                        { observedRefreshingTabLoading = HomeTab.Profile },
                                        {
                                            // The route reports the end of its own refresh. Each
                                            // reset is limited to this tab, so a refresh running
                                            // on another tab is never cleared from here.
                                            if (refreshingTab == HomeTab.Profile) refreshingTab = null
                                            // Checked separately from refreshingTab, because a
                                            // start may be reported while a different tab is
                                            // marked as refreshing.
                                            if (observedRefreshingTabLoading == HomeTab.Profile) {
                                                observedRefreshingTabLoading = null
                                            }
                                        },
                                        onProfileAssetsRequested,
                                        onSettingsRequested,
                                        { items, index -> toFeedDetails(nav, argStore, FeedDetailsTarget(items, index)) },
                                        { toFollowList(nav, argStore, it) },
                                        { toEditCaption(nav, argStore, it.toGameDetailsInitialItem()) },
                                        { toMakeCopy(nav, argStore, it.toGameDetailsInitialItem()) },
                                        { userId, shareUrl -> toProfileShare(ProfileShareTarget(shareUrl, userId, false)) },
                                        { onTabSelected(HomeTab.Home) },
                                    )
                                }
                                HomeTab.Drafts -> {
                                    // Same start and done pair as the Profile route, keyed to
                                    // Drafts, followed by the open, result, caption and create
                                    // actions.
                                    DraftsTabRoute(
                                        draftsRefreshSignal,
                                        { observedRefreshingTabLoading = HomeTab.Drafts },
                                        {
                                            if (refreshingTab == HomeTab.Drafts) refreshingTab = null
                                            if (observedRefreshingTabLoading == HomeTab.Drafts) {
                                                observedRefreshingTabLoading = null
                                            }
                                        },
                                        { toGameChat(nav, argStore, it) },
                                        { toResult(nav, argStore, it) },
                                        { toEditCaption(nav, argStore, it.toGameDetailsInitialItem()) },
                                        {
                                            // The create action from Drafts follows the tab bar's
                                            // rule: a guest is sent to authentication.
                                            if (!currentUserId.isNullOrBlank()) {
                                                onCreateRequested()
                                            } else {
                                                onAuthenticationRequired()
                                            }
                                        },
                                    )
                                }
                                HomeTab.Activity -> {
                                    // Same start and done pair as the other routes, keyed to
                                    // Activity.
                                    ActivityTabRoute(
                                        activityRefreshSignal,
                                        { observedRefreshingTabLoading = HomeTab.Activity },
                                        {
                                            if (refreshingTab == HomeTab.Activity) refreshingTab = null
                                            if (observedRefreshingTabLoading == HomeTab.Activity) {
                                                observedRefreshingTabLoading = null
                                            }
                                        },
                                        { onTabSelected(HomeTab.Home) },
                                        { item ->
                                            val gameId = item.gameId?.takeIf { it.isNotBlank() }
                                            // A missing or blank game id shows a short toast and
                                            // does not navigate.
                                            if (gameId == null) {
                                                // The toast is the only feedback. No navigation
                                                // happens, and the spinner is not shown.
                                                Toast.makeText(
                                                    context,
                                                    AppStrings.Feed.gameNotFound.get(context),
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                            } else {
                                                // The spinner stays up until openPublishedGame
                                                // returns. It runs in routeScope, so it is cancelled
                                                // if this composable leaves composition.
                                                loadingPublishedGame = true
                                                // The flag is reset only after openPublishedGame
                                                // returns, so the spinner covers the whole load.
                                                routeScope.launch {
                                                    openPublishedGame(context, gameId, nav, argStore)
                                                    loadingPublishedGame = false
                                                }
                                            }
                                        },
                                        { toActivityScene(nav, argStore, it) },
                                        { userId -> toProfile(nav, userId) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The first handler takes normal tab taps and sends Create to the create flow. The second
        // treats a tap on the already-selected tab as a refresh and any other tab as a switch.
        MainTabBar(
            screenState.tabBar,
            { tab ->
                if (tab == HomeTab.Create) {
                    // Create never becomes the selected tab from the bar. It opens the create
                    // flow, or asks for sign-in when no user is signed in.
                    if (currentUserId.isNullOrBlank()) onAuthenticationRequired() else onCreateRequested()
                } else {
                    // All tabs except Create are passed to the caller, which decides the new
                    // selection through screenState.
                    onTabSelected(tab)
                }
            },
            { tab ->
                if (tab == selectedTab) {
                    // Set before the refresh signal so the bar shows the indicator right away. It
                    // is cleared by the effect above for home, or by each route's done callback.
                    refreshingTab = tab
                    // Example: a reselect of Drafts sets refreshingTab to Drafts and bumps
                    // draftsRefreshSignal from 0 to 1. The Drafts route starts loading, and its
                    // done callback later clears the indicator.
                    when (tab) {
                        HomeTab.Home -> {
                            // Incrementing the tick also scrolls the feed back to the top, since
                            // the feed receives a changed value.
                            feedScrollToTopTick++
                            onRefreshFeed()
                        }
                        // The non-feed tabs refresh only through their signal, so no caller
                        // callback is invoked for them.
                        HomeTab.Drafts -> draftsRefreshSignal++
                        HomeTab.Activity -> activityRefreshSignal++
                        HomeTab.Profile -> profileRefreshSignal++
                        HomeTab.Create -> Unit
                    }
                } else {
                    // On this path a tap on a different tab behaves like a normal selection.
                    onTabSelected(tab)
                }
            },
            refreshingTab,
            Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
        )

        // Every transition is None, so secondary pages appear and disappear at once over the tab
        // content.
        NavHost(
            navController = nav,
            startDestination = NavHome,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
        ) {
            // The home route draws nothing; the tabs behind the NavHost are the home content.
            composable<NavHome> { }
            // The trailing lambda lets the other-profile page open the profile share panel, which
            // is drawn in this Box above the page.
            composable<NavOtherProfile> { entry ->
                OtherProfileDestination(entry, currentUserId, nav, argStore, onTabSelected, overlayModifier) {
                    profileShareTarget = it
                }
            }
            composable<NavFollowList> { entry ->
                FollowListDestination(entry, argStore, currentUserId, nav, onTabSelected, overlayModifier)
            }
            // Comments, share and the more sheet are all shell-level state, so they draw above
            // this page. A confirmed delete from the sheet pops this page.
            composable<NavFeedDetails> { entry ->
                FeedDetailsDestination(
                    entry, argStore, nav, currentUserId, onAuthenticationRequired, overlayModifier,
                    onOpenComments = ::toComments,
                    onShare = { shareTarget = it },
                    onMore = { feedDetailEditItem = it },
                )
            }
            // Pages from here on receive overlayModifier, so they fill the screen and tapping an
            // empty area hides the keyboard.
            composable<NavGameChat> { entry ->
                GameChatDestination(entry, argStore, nav, overlayModifier)
            }
            composable<NavMakeCopy> { entry ->
                MakeCopyDestination(entry, argStore, nav, overlayModifier)
            }
            // Publish, Preview and EditCaption get onTabSelected and the sign-in callback, so they
            // can switch tabs or ask a guest to sign in directly.
            composable<NavPublish> { entry ->
                PublishDestination(
                    entry, argStore, nav, onTabSelected, currentUserId, onAuthenticationRequired, overlayModifier,
                    onOpenComments = ::toComments,
                )
            }
            composable<NavGameResult> { entry ->
                GameResultDestination(entry, argStore, nav, onTabSelected, currentUserId, overlayModifier)
            }
            composable<NavPreview> { entry ->
                PreviewDestination(
                    entry, argStore, nav, onTabSelected, currentUserId, onAuthenticationRequired, overlayModifier,
                    onOpenComments = ::toComments,
                )
            }
            composable<NavEditCaption> { entry ->
                EditCaptionDestination(
                    entry, argStore, nav, currentUserId, onAuthenticationRequired, overlayModifier,
                    onOpenComments = ::toComments,
                )
            }
            // The only destination that gets the context. It also receives the arg store, from
            // which the comments remix action's picture token is resolved.
            composable<NavRemix> { entry ->
                RemixDestination(entry, argStore, nav, onTabSelected, context, overlayModifier)
            }
            composable<NavShareMedia> { entry ->
                ShareMediaDestination(
                    entry, argStore, nav, currentUserDisplayName, currentUserEmail, overlayModifier,
                    onOpenComments = ::toComments,
                )
            }
            // Reports are reached from comments, the share panel and the profile share panel, each
            // of which closes its panel before navigating here.
            composable<NavReport> { entry ->
                ReportDestination(entry, nav, overlayModifier)
            }
            // This nav route is separate from the webPageTarget overlay, which is drawn at the end
            // of the Box.
            composable<NavWebPage> { entry ->
                WebPageDestination(entry, nav, overlayModifier)
            }
            composable<NavActivityScene> { entry ->
                ActivitySceneDestination(entry, argStore, nav, overlayModifier)
            }
        }

        // The order sets priority when several overlays are up: dialogs and account screens close
        // before the auth chain, and the deep-link template closes last.
        BackHandler(hasAuthOverlay) {
            // when takes the first true branch only, so each back press closes exactly one
            // overlay.
            when {
                showEmailNotRegistered -> onEmailNotRegisteredDismissed()
                showDeleteAccountCode -> onDeleteAccountDismissed()
                showProfileAssets -> onProfileAssetsDismissed()
                showBlocklist -> onBlocklistDismissed()
                showSettings -> onSettingsDismissed()
                showCreateEntry -> onCreateEntryDismissed()
                // The three forgot-password steps share one dismiss callback.
                showResetPassword || showForgotPasswordCode || showForgotPasswordEmail -> onForgotPasswordDismissed()
                showSignUpVerification -> onSignUpVerificationDismissed()
                showEmailAuth -> onEmailAuthDismissed()
                showLogin -> onLoginDismissed()
                // Only the template overlay is local state, so it is cleared here directly instead
                // of through a callback.
                deepLinkTemplate != null -> deepLinkTemplate = null
            }
        }

        // Uses overlayModifier, so the dimmed layer also catches taps and keeps them from reaching
        // the tabs while a game loads.
        if (loadingPublishedGame) {
            // Drawn above the NavHost, so it also covers any secondary page while a game loads.
            Box(
                overlayModifier.background(AppColors.backgroundPage.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center,
            ) {
                // Only shown while loadingPublishedGame is true. There is no timeout here, so it
                // lasts as long as openPublishedGame does.
                CircularProgressIndicator(color = AppColors.brandPrimary, strokeWidth = 2.dp)
            }
        }

        // Auth and account overlays are drawn in this order, so a later one appears above an
        // earlier one when several flags are true.
        if (showLogin) {
            // Each auth step gets the shared authInProgress and authErrorMessage, so one status
            // pair serves whichever step is showing.
            FullscreenLoginRoute(
                onLoginDismissed, onEmailLoginRequested, onOtherLoginRequested, authInProgress, authErrorMessage,
                overlayModifier,
            )
        }
        if (showEmailAuth) {
            // The second callback is onLoginDismissed, so this screen can also close the login
            // step beneath it.
            EmailAuthRoute(
                onEmailAuthDismissed, onLoginDismissed, onEmailAuthSubmit, onEmailAuthForgotPassword, emailAuthEmail,
                emailAuthPassword, emailAuthSignUpMode, authInProgress, authErrorMessage, overlayModifier,
            )
        }
        if (showSignUpVerification) {
            // Receives the address to verify as a plain value, and reports codes and resend
            // requests back to the caller.
            SignUpVerificationCodeRoute(
                verificationEmail, onSignUpVerificationDismissed, onSignUpCodeSubmitted, onSignUpCodeResend,
                authInProgress, authErrorMessage, overlayModifier,
            )
        }
        if (showForgotPasswordEmail) {
            // All three forgot-password screens close through onForgotPasswordDismissed, matching
            // the shared branch in the back handler.
            ForgotPasswordEmailRoute(
                onForgotPasswordDismissed, onForgotPasswordEmailSubmitted, forgotPasswordEmail, authInProgress,
                authErrorMessage, overlayModifier,
            )
        }
        if (showForgotPasswordCode) {
            // The code step keeps no email of its own. Only the first step receives
            // forgotPasswordEmail.
            ForgotPasswordCodeRoute(
                onForgotPasswordDismissed, onForgotPasswordCodeSubmitted, onForgotPasswordCodeResend, authInProgress,
                authErrorMessage, overlayModifier,
            )
        }
        if (showResetPassword) {
            // Last step of the forgot-password chain. The new password goes to the caller.
            ResetPasswordNewPasswordRoute(
                onForgotPasswordDismissed, onNewPasswordSubmitted, authInProgress, authErrorMessage, overlayModifier,
            )
        }
        if (showCreateEntry) {
            CreateGameEntryRoute(
                onCreateEntryDismissed,
                {
                    // The entry sheet closes first, then the chat page opens, so the sheet is not
                    // left above the new page.
                    onCreateEntryDismissed()
                    toGameChat(nav, argStore, it)
                },
                modifier = overlayModifier,
            )
        }
        // Both actions of the details route clear the template, so either of them closes the
        // overlay.
        deepLinkTemplate?.let { template ->
            CreateTemplateDetailsRoute(template, { deepLinkTemplate = null }, { deepLinkTemplate = null }, overlayModifier)
        }
        if (showSettings) {
            // The link callback goes to toWebPage. The web page is drawn after settings, so it
            // opens above it without closing settings.
            SettingsRoute(
                "1.0.6-internal", authProvider, onSettingsDismissed, onSignOutRequested, onBlocklistRequested,
                onDeleteAccountRequested, { url, pageTitle -> toWebPage(url, pageTitle) }, overlayModifier,
            )
        }
        if (showBlocklist) {
            // The profile opens beneath these overlays, so both close first.
            BlocklistRoute(onBlocklistDismissed, { userId -> onBlocklistDismissed(); onSettingsDismissed(); toProfile(nav, userId) }, overlayModifier)
        }
        if (showProfileAssets) {
            ProfileAssetsRoute(onProfileAssetsDismissed, overlayModifier)
        }
        if (showDeleteAccountCode) {
            DeleteAccountCodeRoute(
                deleteAccountEmail, onDeleteAccountDismissed, onDeleteAccountCodeSubmitted, onDeleteAccountCodeResend,
                authInProgress, authErrorMessage, overlayModifier,
            )
        }
        if (showEmailNotRegistered) {
            // Confirm goes to the caller's sign-up callback and cancel to the dismiss callback, so
            // this dialog keeps no state of its own.
            CatnipConfirmDialog(
                AppStrings.Account.emailNotRegistered.get(context),
                AppStrings.Account.emailNotRegisteredMessage.get(context),
                AppStrings.Account.signUp.get(context),
                onEmailNotRegisteredSignUp,
                onEmailNotRegisteredDismissed,
            )
        }

        // Each sheet action clears the sheet before acting, so it never stays open over the screen
        // it opens.
        feedDetailEditItem?.let { item ->
            ProfileCreationMoreSheet(
                { feedDetailEditItem = null },
                {
                    // Both navigation actions get the same FeedHomeItemUi that opened the sheet.
                    feedDetailEditItem = null
                    toEditCaption(nav, argStore, item)
                },
                {
                    feedDetailEditItem = null
                    toMakeCopy(nav, argStore, item)
                },
                {
                    feedDetailEditItem = null
                    // Delete goes through a confirm dialog instead of acting from the sheet.
                    feedDetailDeleteItem = item
                },
            )
        }

        // Shown only after the sheet has cleared itself. The delete needs a second confirmation
        // here.
        feedDetailDeleteItem?.let { item ->
            CatnipConfirmDialog(
                AppStrings.Feed.deleteThisPost.get(context),
                AppStrings.Feed.deletePostMessage.get(context),
                AppStrings.Common.delete.get(context),
                {
                    // The dialog closes at once. The delete itself runs in the background.
                    feedDetailDeleteItem = null
                    // The delete runs after the dialog state is cleared, so the dialog is not kept
                    // open while the call is in progress.
                    routeScope.launch {
                        // Only a successful delete leaves the details page and refreshes the feed.
                        // On failure the user stays where they were.
                        if (deleteFeedItem(item)) {
                            // Pops the page on top of the stack, which is the details page that
                            // opened the more sheet.
                            nav.popBackStack()
                            onRefreshFeed()
                        }
                    }
                },
                { feedDetailDeleteItem = null },
            )
        }

        // Back closes the topmost of comments, share panel and profile share panel.
        BackHandler(hasModalSibling) {
            // Comments are checked first because they can be opened while a share panel or profile
            // share panel is showing.
            if (commentsGameId != null) {
                closeComments()
            } else if (shareTarget != null) {
                shareTarget = null
            } else if (profileShareTarget != null) {
                profileShareTarget = null
            }
        }

        // Panels are drawn after the dialogs above them in code, so a share panel sits over them.
        shareTarget?.let { item ->
            SharePanel(
                item,
                { shareTarget = null },
                {
                    // Each action clears the panel before it navigates, so the panel never stays
                    // open over the new page.
                    shareTarget = null
                    toRemix(nav, argStore, item)
                },
                {
                    shareTarget = null
                    // Opens the media page in record mode, as the feed's camera action does.
                    toShareMedia(nav, argStore, item, ShareMediaMode.Record)
                },
                {
                    // The id is read before the target is cleared. Reporting is skipped for a
                    // blank id, but the panel still closes.
                    val gameId = item.gameId
                    // The id was read into a local value before the target was cleared, so the
                    // check below does not depend on the cleared state.
                    shareTarget = null
                    if (!gameId.isNullOrBlank()) {
                        toReportGame(nav, gameId)
                    }
                },
                {
                    shareTarget = null
                    // Blocking hands off to a confirm dialog, which also disables the feed while
                    // it is shown.
                    blockConfirmTarget = item
                },
                true,
                true,
                modifier = overlayModifier,
            )
        }

        // A profile share has no feed item, so an item is built from the user id (empty when
        // null). The remix and record actions are null, and block only closes the panel.
        profileShareTarget?.let { target ->
            SharePanel(
                createdGameInitialItem(context, target.userId ?: "", null),
                { profileShareTarget = null },
                null,
                null,
                {
                    // Same read-then-clear order as the game report. A blank user id closes the
                    // panel without opening a report.
                    val userId = target.userId
                    profileShareTarget = null
                    if (!userId.isNullOrBlank()) {
                        toReportUser(nav, userId)
                    }
                },
                { profileShareTarget = null },
                false,
                target.showModeration,
                target.shareUrl,
                modifier = overlayModifier,
            )
        }

        // Each exit path calls closeComments before acting, so the panel and its author and media
        // fields are cleared before any other screen opens.
        commentsGameId?.let { gameId ->
            CommentsRoute(
                gameId,
                commentsGameAuthorName,
                currentUserId,
                commentPendingMedia,
                {
                    // Comments close before a guest is asked to sign in, so the sign-in is not shown
                    // under the panel.
                    closeComments()
                    // Order matters: if the panel were not closed, the sign-in flow would be asked
                    // to show while the comments still covered it.
                    onAuthenticationRequired()
                },
                { target ->
                    closeComments()
                    // Comments close before the report page opens, so the report is not shown
                    // under the panel.
                    nav.navigate(NavReport(target.kind.routeValue, target.id))
                },
                { userId ->
                    closeComments()
                    // The profile page opens in the NavHost, which sits below the comments, so the
                    // panel has to close first for the page to be seen.
                    toProfile(nav, userId)
                },
                { closeComments() },
                overlayModifier,
                onRemix = { picture ->
                    closeComments()
                    // The game is remixed in the full editor, whose prompt starts with the still picture.
                    val item = createdGameInitialItem(context, gameId, null)
                    val block = RichContentBlock.Image(picture.assetUrl, picture.assetId)
                    nav.navigate(NavRemix(argStore.put(item), editMore = true, pictureToken = argStore.put(block)))
                },
            )
        }

        // Example: an author name made only of spaces trims to an empty string, so the generic
        // block title is used. Any non-blank name is passed into the named title instead.
        blockConfirmTarget?.let { item ->
            val authorName = item.authorName.trim().takeIf { it.isNotBlank() }
            val title = if (authorName != null) {
                AppStrings.Share.moderation_blockUser.get(context, authorName)
            } else {
                AppStrings.Share.moderation_blockThisUser.get(context)
            }
            CatnipConfirmDialog(
                title,
                AppStrings.Share.moderation_blockUserMessage.get(context),
                AppStrings.Share.moderation_block.get(context),
                {
                    // The dialog closes before the block runs. The block itself runs in
                    // routeScope.
                    blockConfirmTarget = null
                    // The block runs without a result check here. The dialog has already closed,
                    // so the user gets no in-shell feedback from this spot.
                    routeScope.launch {
                        blockAuthor(context, item)
                    }
                },
                { blockConfirmTarget = null },
            )
        }

        // Drawn last, so the web page appears above every other overlay here.
        webPageTarget?.let { target ->
            WebPageScreen(target, { webPageTarget = null }, overlayModifier)
        }
    }
}
