/*
 * Renders a follower/following list with a two-segment tab switcher, a paged list of users with
 * follow toggles, and a row of recommended-user cards shown when the Following tab is empty.
 * FollowListRoute creates a view model for the target, collects its state and passes it into the
 * stateless FollowListScreen. FollowListScreen sends tab, paging, refresh and follow events back
 * to that view model. From the state it picks one body: a loader, DiscoverPeopleView, an empty
 * state, or a pull-to-refresh list of FollowUserCell rows. The list rows and recommendation cards
 * both read state.processingUserIds to block repeat follow taps while a toggle is pending.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.presentation.FollowListTab
import com.zalvinia.nexus.users.presentation.FollowListUiState

@Composable
fun FollowListRoute(
    target: FollowListTarget,
    currentUserId: String,
    onBack: () -> Unit,
    onUserSelected: (String) -> Unit,
    onEmptyAction: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The view model is built again only when target differs from the previous target.
    // Recompositions with an equal target reuse the same instance, so its loaded data and selected
    // tab are kept.
    val viewModel = remember(target) {
        AppRuntimeGraph.createFollowListViewModel(target.userId, target.initialTab)
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model instance, so load runs when the route first enters composition and
    // again after a new view model is created for a new target, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.load()
    }

    // Pull-to-refresh is wired to viewModel::load, which is the same call made on entry, so a
    // first load and a refresh take one path.
    FollowListScreen(
        state = state,
        currentUserId = currentUserId,
        onBack = onBack,
        onTabSelected = viewModel::selectTab,
        onLoadMore = viewModel::loadMore,
        onToggleFollow = viewModel::toggleFollow,
        onUserSelected = onUserSelected,
        onRefresh = viewModel::load,
        onEmptyAction = onEmptyAction,
        modifier = modifier,
    )
}

@Composable
fun FollowListScreen(
    state: FollowListUiState,
    currentUserId: String,
    onBack: () -> Unit,
    onTabSelected: (FollowListTab) -> Unit,
    onLoadMore: () -> Unit,
    onToggleFollow: (FollowUser) -> Unit,
    onUserSelected: (String) -> Unit,
    onRefresh: () -> Unit = {},
    onEmptyAction: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // currentItems is read once per recomposition. That single snapshot decides which branch below
    // is shown and also supplies the rows of the list.
    val items = state.currentItems
    val context = LocalContext.current

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.white)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            CatnipNavBar(
                onBack = onBack,
                backgroundColor = AppColors.white,
                height = 52.dp,
                centerContent = {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(17.dp))
                            .background(AppColors.overlayWeak)
                            .padding(2.dp),
                    ) {
                        // Each segment compares its own tab against selectedTab, so only one is
                        // highlighted at a time. A tap only reports the tab; the highlight moves
                        // when the new state comes back.
                        FollowSegment(
                            text = AppStrings.Profile.followers.get(context),
                            isSelected = state.selectedTab == FollowListTab.Followers,
                            onClick = { onTabSelected(FollowListTab.Followers) },
                        )
                        FollowSegment(
                            text = AppStrings.Profile.following.get(context),
                            isSelected = state.selectedTab == FollowListTab.Following,
                            onClick = { onTabSelected(FollowListTab.Following) },
                        )
                    }
                },
            )

            Box(modifier = Modifier.fillMaxSize()) {
                // Branch order matters. The full-screen loader appears only while loading with no
                // items, so reloading a non-empty list keeps the rows and shows the pull-refresh
                // indicator instead. For example, with Following selected, no items, and
                // recommendations loading, the second branch shows DiscoverPeopleView. The same
                // case on the Followers tab falls through to the generic empty state.
                when {
                    state.isCurrentLoading && items.isEmpty() -> CatnipLoader(modifier = Modifier.align(Alignment.Center))
                    // Recommendations replace the empty state only on the Following tab. They
                    // appear when cards already exist or are still loading, so an empty
                    // recommendation result falls back to CatnipEmptyState.
                    items.isEmpty() && state.selectedTab == FollowListTab.Following && (state.recommendations.isNotEmpty() || state.isRecommendationsLoading) -> {
                        DiscoverPeopleView(
                            users = state.recommendations,
                            isLoading = state.isRecommendationsLoading,
                            processingUserIds = state.processingUserIds,
                            onUserSelected = onUserSelected,
                            onToggleFollow = onToggleFollow,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    items.isEmpty() -> {
                        CatnipEmptyState(
                            title = AppStrings.Profile.nothingSavedYet.get(context),
                            description = AppStrings.Profile.noConnections.get(context),
                            buttonText = AppStrings.Notifications.findYourVibe.get(context),
                            onButtonClick = onEmptyAction,
                            modifier = Modifier.fillMaxSize(),
                            buttonVariant = EmptyStateButtonVariant.Tertiary,
                        )
                    }
                    else -> {
                        // The refresh indicator is bound to isCurrentLoading. This is the same
                        // flag that shows the centered loader when the list has no items.
                        CatnipPullRefresh(
                            isRefreshing = state.isCurrentLoading,
                            onRefresh = onRefresh,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // Rows are keyed by userId, so a row keeps its state when pages
                                // are appended. LazyColumn rejects duplicate keys, so userId must
                                // be unique across items.
                                items(
                                    items = items,
                                    key = { it.userId },
                                ) { user ->
                                    FollowUserCell(
                                        user = user,
                                        showFollowButton = currentUserId.isNotBlank() && user.userId != currentUserId,
                                        isProcessing = state.processingUserIds.contains(user.userId),
                                        onClick = { onUserSelected(user.userId) },
                                        onToggleFollow = { onToggleFollow(user) },
                                    )
                                }

                                // Reaching the end of the list requests the next page.
                                item {
                                    // The trailing item composes only when it scrolls into view.
                                    // Keying on items.size fires onLoadMore once per list size. If
                                    // a page adds three users, the size grows from 20 to 23 and
                                    // reaching the end requests again. A page that adds nothing
                                    // leaves the size unchanged, so the effect does not relaunch
                                    // while the footer stays on screen. It does fire again if the
                                    // footer leaves composition and returns. A list short enough
                                    // to show the footer right away triggers a request at once.
                                    LaunchedEffect(items.size) { onLoadMore() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun DiscoverPeopleView(
    users: List<FollowUser>,
    isLoading: Boolean,
    processingUserIds: Set<String>,
    onUserSelected: (String) -> Unit,
    onToggleFollow: (FollowUser) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Column(modifier = modifier) {
        Text(
            text = AppStrings.Profile.discover.get(context),
            modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
            color = AppColors.textPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleLarge,
        )

        // The loader shows only while loading with no cards yet. If cards already exist during a
        // reload, the row stays visible. The 228dp height matches the card height, so the area
        // keeps its size when cards replace the loader.
        if (isLoading && users.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(228.dp)
                    .padding(top = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                CatnipLoader()
            }
        } else {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Cards are keyed by userId, so recommendation ids must be unique within users.
                items(
                    items = users,
                    key = { it.userId },
                ) { user ->
                    RecommendedUserCard(
                        user = user,
                        isLoading = processingUserIds.contains(user.userId),
                        onClick = { onUserSelected(user.userId) },
                        onToggleFollow = { onToggleFollow(user) },
                    )
                }
            }
        }
    }
}

@Composable
fun RecommendedUserCard(
    user: FollowUser,
    isLoading: Boolean,
    onClick: () -> Unit,
    onToggleFollow: () -> Unit,
) {
    val context = LocalContext.current
    // The card has a fixed size of 144 by 228dp. Clipping comes before the background and click
    // handling, so both the fill and the ripple follow the 16dp rounded corners. A tap on any part
    // of the card outside the follow button opens the user.
    Column(
        modifier = Modifier
            .width(144.dp)
            .height(228.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(AppColors.backgroundPage)
            .border(
                width = 0.5.dp,
                color = Color.Black.copy(alpha = 0.06f),
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The avatar frame is rotated 6 degrees before clipping, so the rounded clip tilts
        // together with the image inside it.
        Box(
            modifier = Modifier
                .size(88.dp)
                .rotate(6f)
                .clip(RoundedCornerShape(20.dp))
                .background(AppColors.backgroundSubtle),
        ) {
            RemoteRasterImage(
                url = user.avatar,
                contentDescription = user.username,
                modifier = Modifier.matchParentSize(),
            )
        }

        Spacer(Modifier.height(12.dp))
        // A missing or blank username becomes a single space rather than an empty string. This
        // keeps the line's height, so every card lays out the same vertical rhythm.
        Text(
            text = user.username.takeUnless { it.isNullOrBlank() } ?: " ",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The bio is trimmed, and a null or blank bio becomes a single space. This holds the
        // second line's height for the same alignment reason as the name.
        Text(
            text = user.bio?.trim().orEmpty().ifBlank { " " },
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 2.dp, end = 8.dp),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The weighted spacer takes the remaining height of the fixed-size card, pinning the
        // follow button to the bottom whatever the text above contains.
        Spacer(Modifier.weight(1f))

        // The background is muted when already following and uses the brand color otherwise.
        // Clicks are disabled while this user's toggle is processing, and a small loader replaces
        // the label for that time.
        Box(
            modifier = Modifier
                .width(98.dp)
                .height(32.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (user.isFollowing) Color.Black.copy(alpha = 0.06f) else AppColors.brandPrimary)
                .clickable(enabled = !isLoading, onClick = onToggleFollow),
            contentAlignment = Alignment.Center,
        ) {
            if (isLoading) {
                BlackLoaderCircle(modifier = Modifier.size(16.dp))
            } else {
                Text(
                    text = (if (user.isFollowing) AppStrings.Profile.following else AppStrings.Profile.follow).get(context),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
fun FollowSegment(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A selected segment draws a white pill on top of the overlayWeak track set by the parent Row.
    // An unselected segment stays transparent.
    Box(
        modifier = modifier
            .height(30.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(if (isSelected) AppColors.white else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // softWrap is off and maxLines is 1, so a long localized label stays on one line and
        // widens the segment rather than wrapping.
        Text(
            text = text,
            color = if (isSelected) AppColors.textPrimary else AppColors.textSecondary,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            softWrap = false,
        )
    }
}

@Composable
fun FollowUserCell(
    user: FollowUser,
    showFollowButton: Boolean,
    isProcessing: Boolean,
    onClick: () -> Unit,
    onToggleFollow: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The row is 64dp tall and is clipped before the clickable, so the press ripple has rounded
    // corners. A tap anywhere outside the follow button opens the user.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null or blank avatar URL is passed as null.
        Avatar(
            imageUrl = user.avatar.takeUnless { it.isNullOrBlank() },
            modifier = Modifier.size(48.dp),
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // A blank username falls back to the localized generic user label, so the row never
            // shows an empty name.
            Text(
                text = user.username.takeIf { it.isNotBlank() } ?: AppStrings.Common.user.get(context),
                color = AppColors.textPrimary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The bio line is left out entirely when it is null or blank. This differs from
            // RecommendedUserCard, which keeps a space placeholder to hold the line's height.
            user.bio?.takeUnless { it.isBlank() }?.let { bio ->
                Text(
                    text = bio,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The label switches between following and follow, and the second argument is true only
        // when not following. Taps made while this user's toggle is in progress are dropped here
        // rather than passed to onToggleFollow.
        if (showFollowButton) {
            ProfileFollowButton(
                (if (user.isFollowing) AppStrings.Profile.following else AppStrings.Profile.follow).get(context),
                !user.isFollowing,
                onClick = {
                    if (!isProcessing) onToggleFollow()
                },
                modifier = Modifier
                    .padding(start = 8.dp)
                    .width(96.dp),
                height = 32.dp,
            )
        }
    }
}
