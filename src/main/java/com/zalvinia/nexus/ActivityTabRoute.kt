/*
 * Builds the Activity tab and the parts it shares with the scene pages. ActivityTabRoute reads the
 * process-wide home notification view model, triggers preload and refresh, and reports loading
 * transitions back to its host. ActivityStatRow draws the three unread counters from the summary.
 * ActivityNotificationList turns a NotificationUiState into a loader, an error or empty state, or
 * a paged single-column grid that asks for more items as the user nears the end. The scene
 * extension links each counter kind to the MsgScene used for unread counts, red-dot clearing and
 * navigation.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.model.NotificationType
import com.zalvinia.nexus.notifications.presentation.NotificationUiState
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The when is exhaustive over the enum, so adding an ActivityStatKind fails to compile until it is
 * mapped to a scene.
 */
internal val ActivityStatKind.scene: MsgScene
    get() = when (this) {
        ActivityStatKind.Likes -> MsgScene.Likes
        ActivityStatKind.Comments -> MsgScene.Comments
        ActivityStatKind.Followers -> MsgScene.Followers
    }

/**
 * The Activity tab: the likes, comments and followers counters (each opens its scene page and
 * clears its red dot) over the list of notifications. Opening a notification marks it read and
 * goes to its game, or for a new follower to that user's profile; swiping it deletes it.
 *
 * A change of [refreshSignal] reloads the list; [onLoadingObserved] and [onLoadingFinished] tell
 * the host when that reload is seen running and when it has ended.
 */
@Composable
fun ActivityTabRoute(
    refreshSignal: Int,
    onLoadingObserved: () -> Unit,
    onLoadingFinished: () -> Unit,
    onFindYourVibe: () -> Unit,
    onOpenGame: (NotificationItem) -> Unit,
    onOpenScene: (MsgScene) -> Unit,
    onOpenProfile: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The tab shares the process-wide view model that AppRuntimeGraph preloads and refreshes.
    val viewModel = remember { AppRuntimeGraph.homeNotificationViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so preloadIfNeeded runs when the tab enters composition, not on
    // each recomposition.
    LaunchedEffect(viewModel) { viewModel.preloadIfNeeded() }
    // Runs on first composition and on every new refreshSignal value. The zero check skips the
    // first run when the signal starts at 0, so opening the tab only preloads. For example, the
    // host moving the signal from 0 to 1 causes one refresh.
    LaunchedEffect(refreshSignal) {
        if (refreshSignal != 0) viewModel.refresh()
    }
    // Keyed on isLoading, so each callback fires once per transition. The effect also runs on
    // entry with the current value, so a tab opened while idle reports finished straight away.
    LaunchedEffect(state.isLoading) {
        if (state.isLoading) onLoadingObserved() else onLoadingFinished()
    }
    Column(modifier = modifier.fillMaxSize().background(AppColors.backgroundPage).statusBarsPaddingCompat()) {
        // The kind's red dot is cleared in the view model before its scene page is opened.
        ActivityStatRow(
            summary = state.summary,
            onClick = { kind ->
                viewModel.clearRedDot(kind.scene)
                onOpenScene(kind.scene)
            },
        )
        // markRead is called first on both branches, so an item is marked read whether it leads to
        // a profile or to a game.
        ActivityNotificationList(
            state = state,
            onRefresh = { viewModel.refresh() },
            onLoadMore = { viewModel.loadMore() },
            onDelete = { viewModel.deleteNotification(it) },
            onSelected = { item ->
                viewModel.markRead(item)
                val actorId = item.actor?.id?.takeIf { it.isNotBlank() }
                if (item.type == NotificationType.NewFollower && actorId != null) {
                    // Only a NewFollower item with a non-blank actor id opens a profile. Every
                    // other item, including a follower notice with no actor id, goes to onOpenGame
                    // with the whole item.
                    onOpenProfile(actorId)
                } else {
                    onOpenGame(item)
                }
            },
            onFindYourVibe = onFindYourVibe,
            modifier = Modifier.weight(1f),
        )
    }
}

/** The three counters, laid out by [ActivityTabMeasurePolicy]. */
@Composable
internal fun ActivityStatRow(
    summary: MsgSummary?,
    onClick: (ActivityStatKind) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A custom Layout leaves placement of the three columns to ActivityTabMeasurePolicy; the
    // content emits one child per ActivityStatKind, in entry order.
    Layout(
        modifier = modifier.fillMaxWidth().padding(vertical = 12.dp),
        measurePolicy = ActivityTabMeasurePolicy,
        content = {
            ActivityStatKind.entries.forEach { kind ->
                val count = summary?.unreadCount(kind.scene) ?: 0
                // Clip comes before clickable, so the press ripple stays inside the 12dp rounded
                // corners. A null summary makes every count 0, which hides all badges.
                Column(
                    modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable { onClick(kind) }.padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The outer Box stacks the badge over the top-end corner of the 52dp circle.
                    Box {
                        Box(
                            modifier = Modifier.size(52.dp).clip(CircleShape).background(kind.background),
                            contentAlignment = Alignment.Center,
                        ) {
                            // selected = true draws the icon's selected form in the kind's own
                            // tint, on the kind's background circle.
                            CatnipIcon(kind.icon, modifier = Modifier.size(24.dp), selected = true, tint = kind.tint)
                        }
                        if (count > 0) {
                            // The badge caps its text: a count of 100 shows "99+", and 42 shows
                            // "42".
                            Text(
                                text = if (count > 99) "99+" else count.toString(),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.SemiBold,
                                color = AppColors.white,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(AppColors.semanticError)
                                    .padding(horizontal = 5.dp, vertical = 1.dp),
                            )
                        }
                    }
                    Text(
                        text = kind.title.get(context),
                        style = MaterialTheme.typography.labelMedium,
                        color = AppColors.textPrimary,
                    )
                }
            }
        },
    )
}

/**
 * The paged notification list with pull-to-refresh, shared by the tab and the scene pages: a
 * loader on the first load, the error or the empty state when nothing is shown.
 */
@Composable
internal fun ActivityNotificationList(
    state: NotificationUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onDelete: (NotificationItem) -> Unit,
    onSelected: (NotificationItem) -> Unit,
    onFindYourVibe: (() -> Unit)?,
    modifier: Modifier = Modifier,
    gridState: LazyGridState = rememberLazyGridState(),
) {
    val context = LocalContext.current
    // derivedStateOf is remembered once. It recomputes from the grid's layout info while
    // scrolling, but only notifies readers when the boolean flips, so the effect below doesn't
    // restart on every frame.
    val nearEnd by remember {
        derivedStateOf {
            // With no visible items, last defaults to 0. Example with 20 items: a last visible
            // index of 17 gives 17 >= 17, so nearEnd is true; index 16 gives false.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= gridState.layoutInfo.totalItemsCount - 3
        }
    }
    // Keying on hasMore and isLoadingMore as well lets a finished page trigger the next one while
    // the user is still near the end. The isLoadingMore check prevents a second request while one
    // is running. The items check stops an empty list, where nearEnd is always true, from paging.
    LaunchedEffect(nearEnd, state.hasMore, state.isLoadingMore) {
        if (nearEnd && state.hasMore && !state.isLoadingMore && state.items.isNotEmpty()) onLoadMore()
    }
    // The pull indicator shows only for a reload of a non-empty list; the first load uses the
    // centred loader instead.
    CatnipPullRefresh(
        isRefreshing = state.isLoading && state.items.isNotEmpty(),
        onRefresh = onRefresh,
        modifier = modifier.fillMaxWidth(),
    ) {
        when {
            // && binds tighter than ||, so the loader shows while loading, or before any load has
            // finished without an error. An error therefore shows only once loading has stopped.
            state.items.isEmpty() && (state.isLoading || !state.hasLoaded && state.error == null) ->
                CatnipLoader(modifier = Modifier.align(Alignment.Center))
            state.items.isEmpty() && state.error != null -> CatnipEmptyState(
                title = AppStrings.Status.loadError.get(context),
                description = state.error,
                buttonText = AppStrings.Common.retry.get(context),
                onButtonClick = onRefresh,
            )
            // Reached after a load that succeeded with no items. When onFindYourVibe is null, both
            // buttonText and onButtonClick are null.
            state.items.isEmpty() -> CatnipEmptyState(
                buttonText = onFindYourVibe?.let { AppStrings.Notifications.findYourVibe.get(context) },
                onButtonClick = onFindYourVibe,
            )
            else -> {
                // The items are viewed as List<Any?> for the ActivityListItem helpers below; the
                // key lambda casts each element back to NotificationItem.
                val items: List<Any?> = state.items
                val content = ActivityListItemContent(items, onDelete, onSelected)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(1),
                    state = gridState,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Keys are notification ids, so rows keep their identity across inserts and
                    // swipe deletes. Ids must be unique within the list, as Compose requires for
                    // lazy keys.
                    items(
                        count = items.size,
                        key = ActivityListItemKey({ (it as NotificationItem).id }, items),
                        span = ActivityListItemSpan({ _, _ -> GridItemSpan(1) }, items),
                        contentType = ActivityListItemContentType({ "notification" }, items),
                    ) { index -> content(this, index) }
                    // The trailing loader is one extra grid item, so it counts in the
                    // totalItemsCount that nearEnd compares against.
                    if (state.isLoadingMore) {
                        item(key = "loading_more") {
                            Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                                BlackLoaderCircle()
                            }
                        }
                    }
                }
            }
        }
    }
}
