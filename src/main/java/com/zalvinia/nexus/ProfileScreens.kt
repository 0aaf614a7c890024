/*
 * Shows a user's profile tab: a header, a Creations/Likes tab bar and a two-column grid of games.
 * ProfileTabRoute holds the view model and collects its UI state. It also turns an outside refresh
 * signal into started and finished callbacks by watching the loading flags. ProfileTabScreen picks
 * the lists and flags of the selected tab and fills CollapsingProfileScaffold, which adds a
 * floating tab bar once the header scrolls away. State flows down, user actions go back up as
 * callbacks to the view model or the caller, and the menu, delete dialog and edit sheet run on
 * local state in the screen.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.presentation.UserProfileTab
import com.zalvinia.nexus.users.presentation.UserProfileUiState
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

/**
 * Connects the profile view model to ProfileTabScreen and to the host's refresh signal. The view
 * model is remembered with no keys, so one instance lives while this composable stays in
 * composition, and preloadIfNeeded runs once for it. A refresh cycle uses two flags:
 * isTabRefreshPending marks a cycle in progress, and sawTabRefreshLoading records that a loading
 * flag actually turned on. A cycle ends either when a seen load finishes or when one of two
 * timeouts fires.
 */
@Composable
fun ProfileTabRoute(
    currentUserId: String?,
    signedInEmail: String?,
    signedInDisplayName: String?,
    signedInAvatarUrl: String?,
    tabRefreshSignal: Int = 0,
    onTabRefreshStarted: () -> Unit = {},
    onTabRefreshFinished: () -> Unit = {},
    onAssetsRequested: () -> Unit,
    onSettingsRequested: () -> Unit,
    onBrowseGames: (List<FeedHomeItemUi>, Int) -> Unit,
    onFollowListRequested: (FollowListTarget) -> Unit,
    onEditCaption: (Game) -> Unit,
    onMakeCopy: (Game) -> Unit,
    onShareProfile: (userId: String?, shareUrl: String) -> Unit,
    onCreateRequested: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val viewModel = remember { AppRuntimeGraph.createUserProfileViewModel() }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var isTabRefreshPending by remember { mutableStateOf(false) }
    var sawTabRefreshLoading by remember { mutableStateOf(false) }
    // True while the profile or either tab list is loading; it drives the started and finished
    // callbacks below.
    val isTabRefreshActivelyLoading = uiState.isLoading || uiState.isCreationsLoading || uiState.isLikesLoading

    LaunchedEffect(viewModel) {
        viewModel.preloadIfNeeded()
    }
    // Runs again for each new signal value and cancels the previous wait; zero or less, the
    // default, means no refresh was asked for.
    LaunchedEffect(tabRefreshSignal) {
        if (tabRefreshSignal <= 0) return@LaunchedEffect

        isTabRefreshPending = true
        sawTabRefreshLoading = false
        // Reloads the profile and the selected tab's list together, the same pair that
        // pull-to-refresh triggers further down.
        viewModel.loadCurrentUserProfile()
        viewModel.refreshSelectedTab()

        // Gives loading 1.2 s to start. If no load was seen by then, the cycle ends at once so the
        // host's indicator is not left spinning.
        delay(1_200)
        if (isTabRefreshPending && !sawTabRefreshLoading && !isTabRefreshActivelyLoading) {
            isTabRefreshPending = false
            onTabRefreshFinished()
            return@LaunchedEffect
        }

        // Fallback: finish the refresh if loading never reported completion.
        delay(5_000)
        // After 6.2 s in total the cycle is closed in any case. If the effect below already
        // finished it, pending is false here, so onTabRefreshFinished is not called a second time.
        if (isTabRefreshPending) {
            isTabRefreshPending = false
            sawTabRefreshLoading = false
            onTabRefreshFinished()
        }
    }
    // Restarts whenever pending or the combined loading flag changes. Loading turning on during a
    // cycle marks it as seen and reports onTabRefreshStarted. Loading turning off after it was
    // seen clears both flags and reports onTabRefreshFinished, which also keeps the timeout
    // branches above from firing.
    LaunchedEffect(isTabRefreshPending, isTabRefreshActivelyLoading) {
        if (!isTabRefreshPending) return@LaunchedEffect
        if (isTabRefreshActivelyLoading) {
            sawTabRefreshLoading = true
            onTabRefreshStarted()
        } else if (sawTabRefreshLoading) {
            isTabRefreshPending = false
            sawTabRefreshLoading = false
            onTabRefreshFinished()
        }
    }

    ProfileTabScreen(
        state = uiState,
        currentUserId = currentUserId,
        onFollowListRequested = onFollowListRequested,
        signedInEmail = signedInEmail,
        signedInDisplayName = signedInDisplayName,
        signedInAvatarUrl = signedInAvatarUrl,
        onRefresh = {
            viewModel.loadCurrentUserProfile()
            viewModel.refreshSelectedTab()
        },
        onLoadMore = viewModel::loadMoreSelectedTab,
        onTabSelected = viewModel::selectTab,
        onProfileUpdate = { name, onSuccess -> viewModel.updateProfile(name, onSuccess) },
        onAvatarConfirmed = { part -> viewModel.uploadAvatar(part) },
        onShareProfile = { targetUserId ->
            val resolvedTargetUserId = targetUserId ?: currentUserId
            val shareUrl = buildProfileShareUrl(resolvedTargetUserId)
            if (shareUrl != null) {
                // A null target means the signed-in user's own profile. When buildProfileShareUrl
                // gives null, the share is dropped and no callback runs.
                onShareProfile(resolvedTargetUserId, shareUrl)
            }
        },
        onAssetsRequested = onAssetsRequested,
        onSettingsRequested = onSettingsRequested,
        onBrowseGames = onBrowseGames,
        onEditCaption = onEditCaption,
        onMakeCopy = onMakeCopy,
        onDelete = { viewModel.deleteCreation(it.id) },
        onCreateRequested = onCreateRequested,
        modifier = modifier
    )
}

/**
 * Stateless screen that renders a UserProfileUiState. It reads the selected tab's list, loading,
 * paging and error fields once, so the grid code below never branches on the tab again. The
 * creation menu, the pending delete and the edit sheet are each kept in remembered state here, and
 * every menu choice clears activeMenuGame before acting.
 */
@Composable
fun ProfileTabScreen(
    state: UserProfileUiState,
    currentUserId: String?,
    onFollowListRequested: (FollowListTarget) -> Unit,
    signedInEmail: String?,
    signedInDisplayName: String?,
    signedInAvatarUrl: String?,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onTabSelected: (UserProfileTab) -> Unit,
    onProfileUpdate: (name: String, onSuccess: () -> Unit) -> Unit,
    onAvatarConfirmed: (MultipartBody.Part) -> Unit,
    onShareProfile: (targetUserId: String?) -> Unit,
    onAssetsRequested: () -> Unit,
    onSettingsRequested: () -> Unit,
    onBrowseGames: (List<FeedHomeItemUi>, Int) -> Unit,
    onEditCaption: (Game) -> Unit,
    onMakeCopy: (Game) -> Unit,
    onDelete: (Game) -> Unit,
    onCreateRequested: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Reports the page view once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { CatnipsAnalytics.enterPage("profile") }

    // Kept as a MutableState object, not only as a delegate, so the header can be handed the same
    // object and open the edit sheet itself.
    val isEditOpenState = remember { mutableStateOf(false) }
    var isEditOpen by isEditOpenState
    val editIsPrefilled = state.profile != null
    // The name shown and prefilled in the editor falls back in order: profile username, display
    // name, the part of the email before "@", then a localized generic label. A blank value is
    // skipped at each step.
    val editName = state.profile?.username?.takeIf { it.isNotBlank() }
        ?: signedInDisplayName?.takeIf { it.isNotBlank() }
        ?: signedInEmail?.substringBefore("@")?.takeIf { it.isNotBlank() }
        ?: AppStrings.Common.user.get(context)
    // The editor's avatar is null until the profile has loaded. After that it uses the profile
    // avatar, or the signed-in avatar when the profile has none.
    val editAvatar = state.profile?.avatar?.takeIf { it.isNotBlank() }.let { if (editIsPrefilled) it ?: signedInAvatarUrl?.takeIf { url -> url.isNotBlank() } else null }
    var activeMenuGame by remember { mutableStateOf<Game?>(null) }
    var pendingDelete by remember { mutableStateOf<Game?>(null) }
    val gridState = rememberLazyGridState()
    val isLikes = state.selectedTab == UserProfileTab.Likes
    // Creations and likes are loaded and paged separately, so each flag below is taken from the
    // same tab as the list.
    val currentItems = if (isLikes) state.likes else state.creations
    val isItemsLoading = if (isLikes) state.isLikesLoading else state.isCreationsLoading
    val isLoadingMore = if (isLikes) state.isLikesLoadingMore else state.isCreationsLoadingMore
    val hasMore = if (isLikes) state.hasMoreLikes else state.hasMoreCreations
    val itemsError = if (isLikes) state.likesError else state.creationsError

    Box(
        modifier = modifier.fillMaxSize().background(AppColors.white).padding(bottom = 84.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The pull-refresh indicator is on only when items are already shown. With an empty list
        // the centered loader in gridContent covers loading instead, so the two never show
        // together.
        CollapsingProfileScaffold(
            gridState = gridState,
            isLoading = isItemsLoading && currentItems.isNotEmpty(),
            onRefresh = onRefresh,
            header = {
                ProfileTabContent(
                    onAssetsRequested, onSettingsRequested, editIsPrefilled, signedInAvatarUrl,
                    state.profile?.avatar, editName, isEditOpenState, state.profile, currentUserId,
                    context, onFollowListRequested, onShareProfile,
                )()
            },
            tabBar = {
                Row(
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tab takes half the row through weight. A tap only reports the tab; the
                    // highlight follows state.selectedTab once the state changes.
                    ProfileContentTab(
                        AppStrings.Profile.creations.get(context),
                        state.selectedTab == UserProfileTab.Creations,
                        { onTabSelected(UserProfileTab.Creations) },
                        TabIconType.TwoColumn,
                        Modifier.weight(1f)
                    )
                    ProfileContentTab(
                        AppStrings.Profile.likes.get(context),
                        state.selectedTab == UserProfileTab.Likes,
                        { onTabSelected(UserProfileTab.Likes) },
                        TabIconType.Heart,
                        Modifier.weight(1f)
                    )
                }
            },
            gridContent = {
                when {
                    // Branch order matters. The loader wins over every empty state, and the
                    // animated empty state is reserved for creations with no error. Each
                    // placeholder spans both columns.
                    isItemsLoading && currentItems.isEmpty() -> {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CatnipLoader()
                            }
                        }
                    }
                    currentItems.isEmpty() && !isLikes && itemsError == null -> {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            ProfileCreationsEmptyState(modifier = Modifier.fillMaxWidth())
                        }
                    }
                    // Reached by an empty likes list or by any tab with an error. With an error
                    // the button retries through onRefresh; for empty likes without an error it
                    // calls onCreateRequested.
                    currentItems.isEmpty() -> {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            DraftsEmptyState(
                                message = itemsError ?: AppStrings.Profile.noFavoritesQuestion.get(context),
                                onRefresh = if (itemsError != null) onRefresh else onCreateRequested
                            )
                        }
                    }
                    else -> {
                        // Opening a cell hands the caller the whole current list, converted to
                        // details items, plus the tapped index. The more-menu callback is passed
                        // only for creations, so liked games get no menu.
                        profileGameCells(
                            currentItems,
                            hasMore,
                            isLoadingMore,
                            onLoadMore,
                            { index -> onBrowseGames(currentItems.map { it.toGameDetailsInitialItem() }, index) },
                            if (!isLikes) { game -> activeMenuGame = game } else null
                        )
                    }
                }
            }
        )

        // Creation context menu
        activeMenuGame?.let { game ->
            ProfileCreationMoreSheet(
                onEditCaption = { activeMenuGame = null; onEditCaption(game) },
                onMakeCopy = { activeMenuGame = null; onMakeCopy(game) },
                onDelete  = { activeMenuGame = null; pendingDelete = game },
                onDismiss = { activeMenuGame = null }
            )
        }

        // Delete confirmation dialog
        pendingDelete?.let { game ->
            CatnipConfirmDialog(
                title = AppStrings.Feed.deleteThisPost.get(context),
                message = AppStrings.Feed.deletePostMessage.get(context),
                confirmText = AppStrings.Common.delete.get(context),
                onConfirm = { pendingDelete = null; onDelete(game) },
                onCancel = { pendingDelete = null }
            )
        }

        if (isEditOpen) {
            EditProfileSheet(
                initialName = editName,
                initialAvatar = editAvatar,
                isSaving = state.isUpdatingProfile,
                isUploadingAvatar = state.isUploadingAvatar,
                errorMessage = state.updateProfileError,
                onDismiss = { isEditOpen = false },
                onSave = { newName ->
                    onProfileUpdate(newName) {
                        // The sheet closes only when the update reports success. Otherwise it
                        // stays open and shows state.updateProfileError.
                        isEditOpen = false
                    }
                },
                onAvatarConfirmed = onAvatarConfirmed
            )
        }
    }
}

/**
 * Alternate body for the creations/likes list outside the collapsing scaffold, using
 * ProfileGamesGrid inside its own pull refresh. It follows the same branch order as the grid in
 * ProfileTabScreen, but its empty state always offers onRefresh. Edit, copy and delete are passed
 * only for creations.
 */
@Composable
fun ProfileTabContent(
    state: UserProfileUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onBrowseGames: (List<FeedHomeItemUi>, Int) -> Unit,
    onEditCaption: (Game) -> Unit,
    onMakeCopy: (Game) -> Unit,
    onDelete: (Game) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val isLikes = state.selectedTab == UserProfileTab.Likes
    val items       = if (isLikes) state.likes                  else state.creations
    val isLoading   = if (isLikes) state.isLikesLoading        else state.isCreationsLoading
    val isAppending = if (isLikes) state.isLikesLoadingMore    else state.isCreationsLoadingMore
    val hasMore     = if (isLikes) state.hasMoreLikes          else state.hasMoreCreations
    val error       = if (isLikes) state.likesError            else state.creationsError
    val emptyLabel  = (if (isLikes) AppStrings.Profile.noFavoritesQuestion else AppStrings.Profile.noDraftsMessage).get(context)

    when {
        isLoading && items.isEmpty() -> {
            Box(modifier = modifier, contentAlignment = Alignment.Center) {
                CatnipLoader()
            }
        }
        items.isEmpty() && !isLikes && error == null -> {
            ProfileCreationsEmptyState(modifier = modifier)
        }
        items.isEmpty() -> {
            DraftsEmptyState(
                message = error ?: emptyLabel,
                onRefresh = onRefresh,
                modifier = modifier
            )
        }
        else -> {
            // Reaching this branch means items is non-empty, so the indicator here only shows for
            // a reload of a list already on screen.
            CatnipPullRefresh(isRefreshing = isLoading, onRefresh = onRefresh, modifier = modifier) {
                ProfileGamesGrid(
                    games        = items,
                    hasMore      = hasMore,
                    isLoadingMore = isAppending,
                    onLoadMore   = onLoadMore,
                    onOpenIndex  = { index ->
                        onBrowseGames(items.map { it.toGameDetailsInitialItem() }, index)
                    },
                    onEditCaption = if (!isLikes) onEditCaption else null,
                    onMakeCopy    = if (!isLikes) onMakeCopy    else null,
                    onDelete      = if (!isLikes) onDelete      else null,
                    modifier      = Modifier.fillMaxSize()
                )
            }
        }

    }
}

/**
 * Plays the main empty-state animation once and loops the arrow beneath it forever. Both come from
 * raw resources and draw nothing until their compositions have loaded.
 */
@Composable
fun ProfileCreationsEmptyState(modifier: Modifier = Modifier) {
    val emptyStateComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.profile_empty_state))
    val arrowComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.profile_empty_state_arrow))
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LottieAnimation(
            composition = emptyStateComposition,
            modifier = Modifier.size(width = 249.dp, height = 273.dp),
            iterations = 1,
            contentScale = ContentScale.Fit
        )
        LottieAnimation(
            composition = arrowComposition,
            modifier = Modifier.size(width = 60.dp, height = 70.dp),
            iterations = LottieConstants.IterateForever,
            contentScale = ContentScale.Fit
        )
    }
}

// ── Full-bleed trick ──────────────────────────────────────────────────────
// Widens the element by [horizontalPadding] on each side and shifts it left
// by the same amount, while reporting the original width to the parent.
fun Modifier.fullBleedInGrid(horizontalPadding: Dp): Modifier =
    layout { measurable, constraints ->
        val bleedPx = (horizontalPadding * 2).roundToPx()
        // Example: a maxWidth of 300 px and 8.dp at density 2 give bleedPx 32. The child is
        // measured at exactly 332 px, placed at x = -16 and reported as 300 px wide. The lower
        // bound keeps the width from going negative when the padding is negative.
        val bleedWidth = (constraints.maxWidth + bleedPx).coerceAtLeast(0)
        val placeable = measurable.measure(
            constraints.copy(minWidth = bleedWidth, maxWidth = bleedWidth)
        )
        // Reports the parent's max width, not the widened one, so spacing and neighbours are laid
        // out as if there were no bleed.
        layout(constraints.maxWidth, placeable.height) {
            placeable.place(x = -horizontalPadding.roundToPx(), y = 0)
        }
    }

/**
 * Puts the header, an in-flow tab bar and the caller's cells into one two-column LazyVerticalGrid
 * inside pull-to-refresh, so the header scrolls away with the content. The header is item 0 and
 * the tab bar item 1, and gridContent is always added after them. Once the first visible index
 * reaches 1, the header is gone and a second copy of tabBar is drawn over the top of the grid on a
 * white background.
 */
@Composable
fun CollapsingProfileScaffold(
    gridState: LazyGridState,
    isLoading: Boolean,
    onRefresh: () -> Unit,
    header: @Composable () -> Unit,
    tabBar: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    gridContent: LazyGridScope.() -> Unit
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        CatnipPullRefresh(isRefreshing = isLoading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(
                    start  = 8.dp,
                    top    = 0.dp,
                    end    = 8.dp,
                    bottom = 44.dp
                ),
                verticalArrangement   = Arrangement.spacedBy(6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = {
                    // Header scrolls away with the grid
                    item(span = { GridItemSpan(maxLineSpan) }) { header() }

                    // In-flow tab bar
                    item(span = { GridItemSpan(maxLineSpan) }) { tabBar() }

                    gridContent()
                }
            )
        }

        // Floating copy of the tab bar, shown once the header has scrolled out of view
        val showFloatingTabBar by remember { derivedStateOf { gridState.firstVisibleItemIndex >= 1 } }
        // derivedStateOf makes this read recompose the scaffold only when the boolean flips, not
        // on every scroll frame.
        if (showFloatingTabBar) {
            Column(
                modifier = Modifier.fillMaxWidth().background(AppColors.white).statusBarsPaddingCompat(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // While the floating bar shows, tabBar is composed twice, once in the grid and
                // once here, so it should not hold state that has to be unique.
                tabBar()
            }
        }
    }
}

/**
 * Formats a count with integer division, so values are cut down rather than rounded. For example,
 * 999 gives "999", 1,999 gives "1K" and 2,500,000 gives "2M". A null count is shown as "0".
 */
fun formatProfileCount(value: Int?): String {
    val safe = value ?: 0
    return when (safe) {
        in 0 until 1_000 -> safe.toString()
        in 1_000 until 1_000_000 -> "${safe / 1_000}K"
        else -> "${safe / 1_000_000}M"
    }
}
