/*
 * Shows feed posts one per page in a vertical pager, starting at a given index, on a local copy of
 * the list that is patched when comment-count events arrive. The pager state, a page switch
 * handler and a shared gesture-origin state go together with a custom fling behavior, and each
 * page is drawn by FeedDetailsPage, which receives the same local list state and pager. A
 * transparent nav bar over the pager shows either a one-based page counter or a fixed title. For
 * the current post it shows an edit action when the signed-in user wrote it, and an overflow menu
 * otherwise.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.formatCompactCount
import com.zalvinia.nexus.ui.theme.AppColors

@Composable
fun FeedDetailsScreen(
    items: List<FeedHomeItemUi>,
    initialPage: Int,
    onBack: () -> Unit,
    onCommentsRequested: (String) -> Unit,
    onLoadMore: () -> Unit = {},
    onItemAction: (FeedHomeItemUi) -> Unit = {},
    onItemLike: (FeedHomeItemUi) -> Unit = {},
    onItemDelete: (FeedHomeItemUi) -> Unit = {},
    currentUserId: String? = null,
    onRetry: () -> Unit = {},
    onEditPost: (FeedHomeItemUi) -> Unit = {},
    onReport: (FeedHomeItemUi) -> Unit = {},
    showPageIndicator: Boolean = false,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // This return must come before any remembered state: with no items, lastIndex is -1 and the
    // coerceIn(0, -1) call below would throw.
    if (items.isEmpty()) return
    LaunchedEffect(Unit) { CatnipsAnalytics.enterPage("content_details") }
    // Keyed on the caller's list, so a new items list replaces any comment counts patched locally.
    // Patches made by the event collector only live until then.
    val localItems = remember(items) { mutableStateOf(items) }
    val scope = rememberCoroutineScope()

    // 收到评论数变化事件时，同步本地帖子列表
    LaunchedEffect(localItems) {
        // Restarts with each new list and runs while the screen stays composed. Every item whose
        // gameId matches the event's gameId is rewritten, and items with no match are left as they
        // were.
        AppEventBus.commentCountEvents.collect { event ->
            localItems.value = localItems.value.map { item ->
                if (item.gameId == event.gameId) {
                    item.copy(
                        commentsCount = event.commentsCount,
                        commentsText = event.commentsCount.formatCompactCount()
                    )
                } else item
            }
        }
    }
    // initialPage is clamped into the list, so with 5 items a value of 9 opens page 4 and -1 opens
    // page 0. The pageCount lambda reads the state, so the pager follows size changes of the local
    // list.
    val pagerState = rememberPagerState(
        initialPage = initialPage.coerceIn(0, localItems.value.lastIndex),
        pageCount = { localItems.value.size }
    )
    val pageSwitchHandler = rememberFeedRendererPageSwitchHandler(pagerState, localItems.value.size)
    val gestureOriginState = remember { FeedPagingGestureOriginState() }
    val fastVerticalPagerFling = rememberFeedPagingFlingBehavior(
        pagerState = pagerState,
        gestureOriginState = gestureOriginState
    )
    // Runs again on every page change or size change. With 10 items, landing on page 7, 8 or 9
    // calls onLoadMore each time. With 2 items the threshold is -1, so even page 0 triggers it.
    // Callers must tolerate repeated calls.
    LaunchedEffect(pagerState.currentPage, localItems.value.size) {
        if (pagerState.currentPage >= (localItems.value.size - 3)) onLoadMore()
    }
    val currentItem = localItems.value.getOrNull(pagerState.currentPage)
    // currentUserId 为空时不视为自己的帖子
    val authorId = currentItem?.authorId?.takeIf { it.isNotBlank() }
    // Blank ids on either side never count as the user's own post. Matching ignores letter case,
    // so "AB12" equals "ab12".
    val isOwnPost = !currentUserId.isNullOrBlank() && authorId != null && currentItem != null &&
        authorId.equals(currentUserId, ignoreCase = true)
    val pageTitle = if (showPageIndicator) {
        // The pager index is zero-based, so page 0 of 10 items is shown as 1 of 10.
        AppStrings.Feed.pageOf.get(context, pagerState.currentPage + 1, items.size)
    } else {
        AppStrings.Feed.publishedPost.get(context)
    }

    Box(modifier = modifier.fillMaxSize().background(AppColors.backgroundPage)) {
        // Swiping is disabled when there is only one post. Pages are keyed by gameId, falling back
        // to "detail-<index>" when it is null, so pages keep their state while items are rewritten
        // in place.
        VerticalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPaddingCompat()
                .navigationBarsPadding()
                .padding(top = 44.dp, bottom = 12.dp),
            beyondViewportPageCount = 1,
            flingBehavior = fastVerticalPagerFling,
            userScrollEnabled = localItems.value.size > 1,
            key = { index -> localItems.value[index].gameId ?: "detail-$index" }
        ) { page ->
            FeedDetailsPage(
                page = page,
                localItems = localItems,
                pageSwitchHandler = pageSwitchHandler,
                gestureOriginState = gestureOriginState,
                onCommentsRequested = onCommentsRequested,
                onItemAction = onItemAction,
                onItemLike = onItemLike,
                onItemDelete = onItemDelete,
                currentUserId = currentUserId,
                onRetry = onRetry,
                scope = scope,
                pagerState = pagerState,
            )
        }

        // Declared after the pager so it draws on top. Its 44 dp height matches the pager's top
        // padding, so it does not cover page content.
        CatnipNavBar(
            modifier = Modifier.statusBarsPaddingCompat(),
            title = pageTitle,
            onBack = onBack,
            backgroundColor = Color.Transparent,
            height = 44.dp,
            trailing = {
                if (isOwnPost && currentItem != null) {
                    Text(
                        AppStrings.Feed.edit.get(context),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // A null gameId is sent as an empty string rather than skipping
                                // the event.
                                CatnipsAnalytics.contentAction("click_edit", currentItem.gameId.orEmpty(), "content_details")
                                onEditPost(currentItem)
                            }
                            .padding(horizontal = 4.dp, vertical = 4.dp)
                    )
                } else if (currentItem != null) {
                    // Keyed on gameId, so swiping to another post starts with the menu closed even
                    // if it was open on the previous one.
                    var menuExpanded by remember(currentItem.gameId) { androidx.compose.runtime.mutableStateOf(false) }
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .clickable { menuExpanded = true },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("⋯", color = AppColors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        DropdownMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false },
                            shape = RoundedCornerShape(14.dp),
                            containerColor = AppColors.white
                        ) {
                            // Receives the current post and onReport; the expanded flag and
                            // context are passed through unchanged.
                            FeedDetailsMenuItems(menuExpanded, currentItem, onReport, context)
                        }
                    }
                }
            }
        )
    }
}
