/*
 * Shows another user's profile: the route creates a view model for the given user id, collects its
 * UI state, starts the first load and turns the screen's callbacks into view-model calls or caller
 * navigation. State flows down into OtherUserProfileScreen as one immutable value, and user
 * actions flow back up through lambdas. The screen picks between a blocked view and a collapsing
 * scaffold whose Creations/Likes grid reads the loading, paging and error fields of whichever tab
 * is selected. A local flag, set from the header and cleared by the sheet, controls a bottom sheet
 * with report and block actions. ProfileFollowButton is a pill-shaped text button.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.presentation.FollowListTab
import com.zalvinia.nexus.users.presentation.OtherUserProfileUiState
import com.zalvinia.nexus.users.presentation.UserProfileTab
import kotlinx.coroutines.launch

@Composable
fun OtherUserProfileRoute(
    userId: String,
    currentUserId: String?,
    onBack: () -> Unit,
    onBrowseGames: (items: List<FeedHomeItemUi>, startIndex: Int) -> Unit,
    onFollowListRequested: (FollowListTarget) -> Unit,
    onReportUser: (String) -> Unit,
    onShareProfile: (String) -> Unit,
    onLoadMoreGames: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Keyed on userId, so opening a different user builds a new view model instead of keeping the
    // previous user's data.
    val viewModel = remember(userId) { AppRuntimeGraph.createOtherUserProfileViewModel(userId) }
    // Collection pauses while the lifecycle is below STARTED, so the screen does not receive
    // updates in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on the view model, so load runs once for each created view model rather than on every
    // recomposition.
    LaunchedEffect(viewModel) {
        viewModel.load()
    }

    // Refresh reloads the profile header and only the selected tab; the other tab keeps whatever
    // it last loaded.
    OtherUserProfileScreen(
        state = state,
        onBack = onBack,
        onTabSelected = viewModel::selectTab,
        onLoadMore = viewModel::loadMoreSelectedTab,
        onRefresh = {
            viewModel.loadProfile()
            viewModel.refreshSelectedTab()
        },
        onToggleFollow = viewModel::toggleFollow,
        onBrowseGames = onBrowseGames,
        onFollowersClick = { onFollowListRequested(FollowListTarget(userId, FollowListTab.Followers)) },
        onFollowingClick = { onFollowListRequested(FollowListTarget(userId, FollowListTab.Following)) },
        onReport = { onReportUser(userId) },
        onShare = { onShareProfile(userId) },
        onLoadMoreGames = onLoadMoreGames,
        onToggleBlock = {
            val isBlocked = state.profile?.blockedByMe == true
            scope.launch {
                // The blocked flag is read from state when the click happens, so the toggle acts
                // on the current status. The profile reload runs only after the toggle call
                // returns in the same coroutine, so the header picks up the new blockedByMe.
                // Leaving composition cancels the whole block.
                toggleBlockedState(isBlocked, userId, viewModel)
                viewModel.loadProfile()
            }
        },
        modifier = modifier,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OtherUserProfileScreen(
    state: OtherUserProfileUiState,
    onBack: () -> Unit,
    onTabSelected: (UserProfileTab) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onToggleFollow: () -> Unit,
    onBrowseGames: (items: List<FeedHomeItemUi>, startIndex: Int) -> Unit,
    onFollowersClick: () -> Unit,
    onFollowingClick: () -> Unit,
    onReport: () -> Unit,
    onShare: () -> Unit,
    onLoadMoreGames: () -> Unit = {},
    onToggleBlock: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // 页面埋点
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the page event fires once each time the screen enters composition, not
        // on tab switches or state updates.
        CatnipsAnalytics.enterPage("profile")
    }
    val context = LocalContext.current
    val profile = state.profile
    // A null profile, a null username or a blank username all fall back to the localized generic
    // user label.
    val userName = profile?.username?.takeIf { it.isNotBlank() } ?: AppStrings.Common.user.get(context)
    val isBlocked = profile?.blockedByMe == true
    // Shared by the header, which opens the sheet through showMoreMenu, and by the sheet below,
    // which closes it on dismiss or after an action.
    val showMoreSheet = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    // Any tab other than Likes is treated as Creations, so every value below comes from the
    // creations fields in that case.
    val isLikesTab = state.selectedTab == UserProfileTab.Likes
    val gridContent = if (isLikesTab) state.likes else state.creations
    val isLoading = if (isLikesTab) state.isLikesLoading else state.isCreationsLoading
    val isLoadingMore = if (isLikesTab) state.isLikesLoadingMore else state.isCreationsLoadingMore
    val hasMore = if (isLikesTab) state.hasMoreLikes else state.hasMoreCreations
    val error = if (isLikesTab) state.likesError else state.creationsError
    val isEmpty = gridContent.isEmpty()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.white),
        contentAlignment = Alignment.TopStart,
    ) {
        // A blocked profile shows no grid and no pull-to-refresh, but the header and the more
        // sheet stay available so the block can be undone.
        if (isBlocked) {
            Column(modifier = Modifier.fillMaxSize()) {
                OtherUserProfileHeader(
                    onBack = onBack,
                    showMoreMenu = showMoreSheet,
                    profile = profile,
                    userName = userName,
                    context = context,
                    onFollowersClick = onFollowersClick,
                    onFollowingClick = onFollowingClick,
                    isBlocked = isBlocked,
                    onToggleBlock = onToggleBlock,
                    onToggleFollow = onToggleFollow,
                    onShare = onShare,
                )
                // The weight fills the height left below the header, and the negative 24 dp offset
                // pulls the rounded panel up over the header by exactly its corner radius.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .offset(y = (0 - 24).dp)
                        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                        .background(AppColors.white),
                    contentAlignment = Alignment.TopStart,
                ) {
                    CatnipEmptyState(
                        title = AppStrings.Profile.blockedUser.get(context),
                        description = AppStrings.Profile.blockedUserMessage.get(context),
                    )
                }
            }
        } else {
            CollapsingProfileScaffold(
                gridState = gridState,
                isLoading = isLoading && gridContent.isNotEmpty(),
                onRefresh = onRefresh,
                header = {
                    OtherUserProfileHeader(
                        onBack = onBack,
                        showMoreMenu = showMoreSheet,
                        profile = profile,
                        userName = userName,
                        context = context,
                        onFollowersClick = onFollowersClick,
                        onFollowingClick = onFollowingClick,
                        isBlocked = isBlocked,
                        onToggleBlock = onToggleBlock,
                        onToggleFollow = onToggleFollow,
                        onShare = onShare,
                    )
                },
                tabBar = {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ProfileContentTab(
                            title = AppStrings.Profile.creations.get(context),
                            selected = state.selectedTab == UserProfileTab.Creations,
                            onClick = { onTabSelected(UserProfileTab.Creations) },
                            iconType = TabIconType.TwoColumn,
                            modifier = Modifier.weight(1f),
                        )
                        ProfileContentTab(
                            title = AppStrings.Profile.likes.get(context),
                            selected = state.selectedTab == UserProfileTab.Likes,
                            onClick = { onTabSelected(UserProfileTab.Likes) },
                            iconType = TabIconType.Heart,
                            modifier = Modifier.weight(1f),
                        )
                    }
                },
            ) {
                // Branch order matters. Loading with no items shows the loading cell, then a failed
                // load with no items shows its error with a retry, then empty with no loading shows
                // the empty state, and only a non-empty list builds the grid.
                when {
                    // A full-line span makes the single loading, error or empty cell take the
                    // whole row whatever the column count.
                    isLoading && isEmpty -> item(span = { GridItemSpan(maxLineSpan) }) {
                        loadingGridItemContent()
                    }
                    // An error is only shown when there is nothing else to show; with items
                    // present, the grid stays and the error is not displayed.
                    isEmpty && error != null -> item(span = { GridItemSpan(maxLineSpan) }) {
                        DraftsEmptyState(message = error, onRefresh = onRefresh)
                    }
                    // The empty cell's browse action calls onLoadMoreGames, not onBrowseGames. In
                    // the non-empty branch, a tap maps the whole current list to detail items and
                    // passes the tapped index, so index 2 opens the third item with the full list
                    // available for paging.
                    isEmpty -> item(span = { GridItemSpan(maxLineSpan) }) {
                        emptyGridItemContent(
                            isLikesTab = isLikesTab,
                            context = context,
                            onBrowseGames = onLoadMoreGames,
                        )
                    }
                    else -> profileGameCells(
                        gridContent,
                        hasMore,
                        isLoadingMore,
                        onLoadMore,
                        { index ->
                            onBrowseGames(
                                gridContent.map { it.toGameDetailsInitialItem() },
                                index,
                            )
                        },
                        null,
                    )
                }
            }
        }

        // Placed outside the blocked branch, so the sheet can open over either layout.
        if (showMoreSheet.value) {
            // Remembered only while the sheet is composed, so each opening starts from a fresh
            // sheet state.
            val sheetState = rememberModalBottomSheetState()
            ModalBottomSheet(
                onDismissRequest = { showMoreSheet.value = false },
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
                containerColor = AppColors.white,
                dragHandle = { sheetDragHandle() },
            ) {
                Column(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, top = 8.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(AppColors.backgroundBase),
                ) {
                    // Each action clears the flag before calling back, so the sheet is already
                    // closing when the report or block flow starts.
                    DraftMoreActionRow(
                        icon = TabIconType.ExclamationTriangle,
                        title = AppStrings.Share.moderation_report.get(context),
                        onClick = {
                            showMoreSheet.value = false
                            onReport()
                        },
                    )
                    HorizontalDivider(thickness = 0.5.dp, color = AppColors.backgroundBase2)
                    DraftMoreActionRow(
                        icon = TabIconType.BlockFill,
                        title = if (isBlocked) {
                            AppStrings.Share.moderation_unblock.get(context)
                        } else {
                            AppStrings.Share.moderation_block.get(context)
                        },
                        onClick = {
                            showMoreSheet.value = false
                            onToggleBlock()
                        },
                    )
                }
                // Adds the system navigation bar inset plus 16 dp, so the last action row is not
                // covered by the navigation bar.
                Spacer(Modifier.navigationBarsPadding().height(16.dp))
            }
        }
    }
}

/**
 * The corner radius is half the height, which makes a pill shape at any height; the default 44 dp
 * gives 22 dp corners.
 */
@Composable
fun ProfileFollowButton(
    text: String,
    highlighted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 44.dp,
) {
    // The clip comes before clickable and background, so the touch ripple and the fill are both
    // cut to the pill shape.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(height / 2))
            .clickable(onClick = onClick)
            .background(if (highlighted) AppColors.brandPrimary else AppColors.overlayWeak),
        contentAlignment = Alignment.Center,
    ) {
        // The text fills the width, stays on a single line and ends with an ellipsis, so a long
        // label cannot grow the fixed-height button.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
