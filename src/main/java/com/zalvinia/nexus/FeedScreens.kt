/*
 * Builds the home feed as a vertical pager of full-height cells, each made of an author header, a
 * live game preview and an action bar. FeedHomeScreen owns the pager state and a pull-to-refresh
 * flag, and runs effects keyed on the current and settled page that report the page to the caller
 * and analytics, ask for more items near the end, and prefetch nearby cover images through Coil's
 * singleton image loader. Each page is rendered by FeedHomePage, which gets the same page-switch
 * handler and gesture-origin state that the pager's fling behavior is built from. FeedCell stacks
 * FeedTopHeader, FeedPreviewCard and FeedActionBar, and FeedPreviewCard keeps a cover overlay over
 * the embedded preview until the preview reports a load state other than Loading. FeedSkeletonCell
 * repeats the cell's layout with shimmer plates for use before real items exist.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.presentation.FeedHomeActionsUiState
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedHomeUiState
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * Hosts the pager and its side effects; every callback is forwarded unchanged to the pages except
 * onRefresh, which first sets the local refreshing flag, and onLoadMore, onItemPresented and
 * onPageSettled, which are fired here from page changes.
 */
@Composable
fun FeedHomeScreen(
    uiState: FeedHomeUiState,
    initialPage: Int = 0,
    onPageSettled: (Int) -> Unit = {},
    scrollToTopSignal: Int = 0,
    onLoadMore: () -> Unit = {},
    onItemPresented: (FeedHomeItemUi) -> Unit = {},
    onItemInteracted: (FeedHomeItemUi, FeedGestureType) -> Unit = { _, _ -> },
    onCommentsRequested: (String) -> Unit = {},
    onGameSelected: (FeedHomeItemUi) -> Unit = {},
    onRemixRequested: (FeedHomeItemUi) -> Unit = {},
    onShareRequested: (FeedHomeItemUi) -> Unit = {},
    onCameraRequested: (FeedHomeItemUi) -> Unit = {},
    onLikeRequested: (gameId: String, nextLiked: Boolean) -> Unit = { _, _ -> },
    onAuthorSelected: (uid: String, gameId: String?) -> Unit = { _, _ -> },
    onFollowAuthor: (String) -> Unit = {},
    onParentRemixTapped: (FeedHomeItemUi) -> Unit = {},
    feedVisible: Boolean = true,
    onRefresh: () -> Unit = {}
) {
    // An empty item list falls back to a one-element list holding selectedItem, so the pager
    // always has at least one page and items.lastIndex is never negative below.
    val items = uiState.items.ifEmpty { listOf(uiState.selectedItem) }
    // Set to true only by a pull gesture; cleared when the result key changes or when the
    // six-second failsafe fires, whichever comes first.
    var isRefreshing by remember { mutableStateOf(false) }
    // Keyed on Unit, so the page-entry event is logged once each time this screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) { CatnipsAnalytics.enterPage("home") }

    // Pull-to-refresh spins until the feed is replaced by a fresh result,
    // keyed by feed session + top game.
    val resultKey = uiState.feedSessionId + "|" + (uiState.items.firstOrNull()?.gameId ?: "")
    // For example session "s1" with top game "g7" gives "s1|g7", and an empty list gives "s1|"; a
    // refresh that returns the same session and the same top game leaves the key unchanged, so
    // only the failsafe stops the spinner. The effect also runs on first composition, where
    // clearing an already-false flag does nothing.
    LaunchedEffect(resultKey) { isRefreshing = false }

    // Failsafe: never spin forever.
    LaunchedEffect(isRefreshing) {
        // The effect restarts on every change of the flag, so if the flag drops to false early the
        // pending delay is cancelled and cannot clear a later refresh.
        if (isRefreshing) {
            delay(6000)
            isRefreshing = false
        }
    }

    val context = LocalContext.current
    // The start page is clamped into range, e.g. initialPage 5 with 3 items opens on page 2;
    // coerceAtLeast(0) keeps the upper bound valid. The pageCount lambda reads items on each call,
    // so the count follows the list as it grows.
    val pagerState = rememberPagerState(
        initialPage = initialPage.coerceIn(0, items.lastIndex.coerceAtLeast(0)),
        pageCount = { items.size }
    )
    // Report every settled page to the caller.
    LaunchedEffect(pagerState.settledPage) { onPageSettled(pagerState.settledPage) }
    // Built from the same pager state and page count the pager uses, then handed to every page.
    val feedPageSwitchHandler = rememberFeedRendererPageSwitchHandler(
        pagerState = pagerState,
        pageCount = items.size
    )

    // Remembered once and shared by the fling behavior and every page, so both read and write the
    // same gesture-origin record.
    val gestureOriginState = remember { FeedPagingGestureOriginState() }
    val flingBehavior = rememberFeedPagingFlingBehavior(
        pagerState = pagerState,
        gestureOriginState = gestureOriginState
    )
    // Follows settledPage rather than currentPage, so it changes only after a scroll comes to
    // rest; coerceIn cannot fail because items is never empty.
    val topVisiblePageIndex = pagerState.settledPage.coerceIn(0, items.lastIndex)

    // Pull the feed back to the top on in-place scroll-to-top requests.
    LaunchedEffect(scrollToTopSignal) {
        // The signal acts as a counter: any positive value that differs from the last one scrolls
        // to the top, while the default 0 does not, and a single-page feed has nowhere to scroll.
        if (scrollToTopSignal > 0 && items.size > 1) {
            pagerState.animateScrollToPage(0)
        }
    }

    // Report exposure for every page that becomes current, and load more near the end.
    val presentedGameId = items.getOrNull(pagerState.currentPage)?.gameId
    // Keying on the game id as well as the index re-reports exposure when a different item lands
    // at the same index, such as after a refresh. The analytics event needs a game id, but
    // onItemPresented is called for every presented item.
    LaunchedEffect(pagerState.currentPage, presentedGameId) {
        items.getOrNull(pagerState.currentPage)?.let { presented ->
            presented.gameId?.let { CatnipsAnalytics.contentShow(it, "home") }
            onItemPresented(presented)
        }
    }
    LaunchedEffect(pagerState.currentPage, items.size, uiState.canLoadMore) {
        // A null canLoadMore counts as false. With 20 items, loading is requested once the current
        // page reaches 20 minus the prefetch distance; because the effect reruns on each page
        // change inside that window, onLoadMore can fire again while a request is still pending.
        if (uiState.canLoadMore == true && pagerState.currentPage >= items.size - FEED_LOAD_MORE_PREFETCH_DISTANCE) {
            onLoadMore()
        }
    }
    // Reruns whenever the current page or the list changes, moving the prefetch window along with
    // the user.
    LaunchedEffect(context, items, pagerState.currentPage) {
        preloadFeedCoverImages(
            context = context,
            items = items,
            centerIndex = pagerState.currentPage
        )
    }

    // Wraps the whole pager; the refresh callback raises the spinner flag before calling the
    // caller so the spinner is visible at once.
    CatnipPullRefresh(
        isRefreshing = isRefreshing,
        onRefresh = {
            isRefreshing = true
            onRefresh()
        },
        modifier = Modifier.fillMaxSize(),
        topClearance = rememberStatusBarHeight()
    ) {
    // Users can drag between pages only when there are at least two. Page keys use the game id,
    // falling back to a positional "feed-N" key for items without one; lazy layouts reject
    // duplicate keys, so two items must never share a game id.
    VerticalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(bottom = 84.dp),
        beyondViewportPageCount = FEED_PAGER_BEYOND_VIEWPORT_PAGE_COUNT,
        flingBehavior = flingBehavior,
        userScrollEnabled = items.size > 1,
        reverseLayout = false,
        key = { index -> items[index].gameId ?: "feed-$index" }
    ) { page ->
        FeedHomePage(
            page = page,
            items = items,
            feedPageSwitchHandler = feedPageSwitchHandler,
            gestureOriginState = gestureOriginState,
            onItemInteracted = onItemInteracted,
            onCommentsRequested = onCommentsRequested,
            onGameSelected = onGameSelected,
            onRemixRequested = onRemixRequested,
            onShareRequested = onShareRequested,
            onCameraRequested = onCameraRequested,
            onLikeRequested = onLikeRequested,
            onAuthorSelected = onAuthorSelected,
            onFollowAuthor = onFollowAuthor,
            onParentRemixTapped = onParentRemixTapped,
            topVisiblePageIndex = topVisiblePageIndex,
            feedVisible = feedVisible
        )
    }
    }
}

/**
 * Enqueues cover-image loads for the items within FEED_COVER_PREFETCH_RADIUS of centerIndex on
 * both sides, clamped to the list, so covers are in Coil's cache before their pages appear. Only
 * remote URLs are fetched, each distinct URL once, and the loads are queued without waiting for
 * them to finish.
 */
fun preloadFeedCoverImages(
    context: Context,
    items: List<FeedHomeItemUi>,
    centerIndex: Int
) {
    // An empty list returns early; its lastIndex of -1 would otherwise give an end below start.
    if (items.isEmpty()) return
    val start = (centerIndex - FEED_COVER_PREFETCH_RADIUS).coerceAtLeast(0)
    // For example center 0 on a 10-item list covers indices 0 through the radius, and a center on
    // the last item covers only the radius before it plus that item.
    val end = (centerIndex + FEED_COVER_PREFETCH_RADIUS).coerceAtMost(items.lastIndex)
    val imageLoader = SingletonImageLoader.get(context)
    items.subList(start, end + 1)
        .asSequence()
        .mapNotNull { item -> item.coverUrl?.takeIf(::isRemoteUrl) }
        .distinct()
        .forEach { coverUrl -> imageLoader.enqueue(feedCoverImageRequest(context, coverUrl)) }
}

/**
 * Builds each cover request with the same URL and FEED_COVER_IMAGE_SIZE for every caller that uses
 * it, so a prefetched image and a later display request ask Coil for the same data at the same
 * size.
 */
fun feedCoverImageRequest(
    context: Context,
    coverUrl: String
): ImageRequest {
    return ImageRequest.Builder(context)
        .data(coverUrl)
        .size(FEED_COVER_IMAGE_SIZE)
        .build()
}

/**
 * Skeleton for a feed cell: shimmer plates mimic the real cell — top bar
 * (avatar + two text lines), preview plate, action bar.
 */
@Composable
fun FeedSkeletonCell(modifier: Modifier = Modifier) {
    // One brush instance is reused for every plate in the skeleton.
    val brush = rememberFeedShimmerBrush()
    Column(
        modifier = modifier
            .background(AppColors.backgroundPage)
            // Match FeedTopHeader: clear the status bar.
            .padding(top = rememberStatusBarHeight())
    ) {
        // Same 52dp height, 12dp start inset, 36dp avatar and 8dp gap as FeedTopHeader's row, so
        // the skeleton lines up with the real header.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(brush)
            )
            Spacer(Modifier.width(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(
                    Modifier
                        .size(96.dp, 12.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(brush)
                )
                Box(
                    Modifier
                        .size(150.dp, 12.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(brush)
                )
            }
        }
        // Weight 1 takes all height left after the header and action rows, as FeedPreviewCard does
        // inside FeedCell.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(brush)
        )
        // Padding is applied before height here, so the row is 56dp plus 7dp padding, 63dp in
        // total, matching a non-ad FeedActionBar's 63dp height with its 7dp bottom padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp, bottom = 7.dp)
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Two pill plates, two small round plates, a flexible spacer, then a wide button plate
            // pinned to the right edge.
            Box(Modifier.size(44.dp, 22.dp).clip(RoundedCornerShape(11.dp)).background(brush))
            Box(Modifier.size(44.dp, 22.dp).clip(RoundedCornerShape(11.dp)).background(brush))
            Box(Modifier.size(22.dp).clip(RoundedCornerShape(11.dp)).background(brush))
            Box(Modifier.size(22.dp).clip(RoundedCornerShape(11.dp)).background(brush))
            Spacer(Modifier.weight(1f))
            Box(Modifier.size(126.dp, 36.dp).clip(RoundedCornerShape(18.dp)).background(brush))
        }
    }
}

/**
 * A single feed cell: the header is fixed height, the preview takes all remaining height, and the
 * action bar height depends on whether the item is an ad.
 */
@Composable
fun FeedCell(
    item: FeedHomeItemUi,
    onPageSwitch: (FeedRendererPageSwitchDirection) -> Unit = {},
    onGestureStarted: () -> Unit = {},
    onGestureFinished: (Boolean) -> Unit = {},
    onPreviewFinished: () -> Unit = {},
    onPreviewPlaying: (Boolean) -> Unit = {},
    onCommentsRequested: (String) -> Unit,
    onGameSelected: (FeedHomeItemUi) -> Unit,
    onRemixRequested: (FeedHomeItemUi) -> Unit = {},
    onShareRequested: (FeedHomeItemUi) -> Unit = {},
    onCameraRequested: (FeedHomeItemUi) -> Unit = {},
    onLikeRequested: (gameId: String, nextLiked: Boolean) -> Unit = { _, _ -> },
    onAuthorSelected: (uid: String, gameId: String?) -> Unit = { _, _ -> },
    onFollowAuthor: (String) -> Unit = {},
    onParentRemixTapped: (FeedHomeItemUi) -> Unit = {},
    statusBarInset: Boolean = true,
    active: Boolean = true,
    previewsEnabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // For example 5 remixes on an item with remix assets shows the counted label; a null or zero
    // count, or no remix assets, shows the plain label.
    val context = LocalContext.current
    // The counted label is used only when the item has remix assets and a positive count;
    // otherwise the plain remix label is shown.
    val remixActionText = item.remixCount
        ?.takeIf { item.hasRemixAssets && it > 0 }
        ?.let { remixCount ->
            AppStrings.Game.remixCount.get(context, remixCount)
        }
        ?: AppStrings.Game.remix.get(context)
    // Derives the action-bar state from the item plus the already localized remix label.
    val actionsState = FeedHomeActionsUiState.from(item, remixActionText)
    Column(modifier = modifier.background(AppColors.backgroundPage)) {
        FeedTopHeader(
            item = item,
            onAuthorSelected = onAuthorSelected,
            onFollowAuthor = onFollowAuthor,
            onParentTapped = onParentRemixTapped,
            statusBarInset = statusBarInset
        )
        // The preview is mounted whenever the cell is active, but it plays automatically only if
        // previews are also enabled.
        FeedPreviewCard(
            item = item,
            onClick = { onGameSelected(item) },
            onPageSwitch = onPageSwitch,
            onGestureStarted = onGestureStarted,
            onGestureFinished = onGestureFinished,
            onPreviewFinished = onPreviewFinished,
            onPreviewPlaying = onPreviewPlaying,
            active = active,
            autoPlay = active && previewsEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        // Ad items shrink the bar to an 8dp strip with no bottom padding; other items get 63dp
        // with 7dp reserved at the bottom.
        FeedActionBar(
            item = item,
            actions = actionsState,
            onCommentsRequested = onCommentsRequested,
            onRemixRequested = onRemixRequested,
            onShareRequested = onShareRequested,
            onVideoRequested = onCameraRequested,
            onLikeToggled = onLikeRequested,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (item.isAd) 8.dp else 63.dp)
                .padding(bottom = if (item.isAd) 0.dp else 7.dp)
        )
    }
}

/**
 * The author row: avatar with an optional follow badge, then the author name over either a
 * remix-parent credit line or the item's title.
 */
@Composable
fun FeedTopHeader(
    item: FeedHomeItemUi,
    onAuthorSelected: (uid: String, gameId: String?) -> Unit = { _, _ -> },
    onFollowAuthor: (String) -> Unit = {},
    onParentTapped: (FeedHomeItemUi) -> Unit = {},
    statusBarInset: Boolean = true
) {
    val context = LocalContext.current
    // A null or blank author id disables both author taps and hides the follow badge, so callbacks
    // never receive an empty uid.
    val authorUid = item.authorId?.takeIf { it.isNotBlank() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // Push content below the status bar when requested.
            .then(if (statusBarInset) Modifier.padding(top = rememberStatusBarHeight()) else Modifier)
            .height(52.dp)
            .background(AppColors.backgroundPage)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar + corner "+" follow affordance (only for followable authors).
        Box(modifier = Modifier.size(36.dp), contentAlignment = Alignment.TopStart) {
            Avatar(
                imageUrl = item.authorAvatarUrl,
                modifier = Modifier.matchParentSize().then(
                    if (authorUid != null) Modifier.clickable {
                        onAuthorSelected(authorUid, item.gameId)
                    } else Modifier
                )
            )
            // The 28dp box is the touch target for the 16dp badge in its corner, enlarging the tap
            // area; indication is null so no ripple shows.
            if (item.canFollowAuthor && authorUid != null) {
                val source = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(28.dp)
                        .clickable(indication = null, interactionSource = source) {
                            onFollowAuthor(authorUid)
                        },
                    contentAlignment = Alignment.BottomEnd
                ) {
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(AppColors.brandPrimary)
                            .border(1.dp, AppColors.white, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        CatnipIcon(type = TabIconType.Plus, modifier = Modifier.size(10.dp))
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp)
                .then(
                    if (authorUid != null) Modifier.clickable {
                        onAuthorSelected(authorUid, item.gameId)
                    } else Modifier
                )
        ) {
            Text(
                text = item.authorName,
                style = MaterialTheme.typography.labelLarge,
                color = AppColors.textPrimary.copy(alpha = 0.9f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Items with a parent author show a "from author" credit instead of the title.
            val parentFromAuthor = item.parentFromAuthor
            if (parentFromAuthor != null) {
                // The credit row is tappable only when the parent content id is known.
                Row(
                    modifier = Modifier.then(
                        if (item.parentFromContentId != null) {
                            val source = remember { MutableInteractionSource() }
                            Modifier.clickable(indication = null, interactionSource = source) {
                                onParentTapped(item)
                            }
                        } else Modifier
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With fill off, the 2:3 weights only cap how much of the row the author label
                    // and title may take when both are too long; short text keeps its natural
                    // width.
                    Text(
                        text = AppStrings.Feed.fromAuthor.get(context, parentFromAuthor),
                        style = MaterialTheme.typography.labelMedium,
                        color = AppColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(2f, fill = false)
                    )
                    // A blank parent title is skipped; a non-blank one gets a leading space to
                    // separate it from the author text.
                    item.parentFromTitle?.takeIf { title -> title.isNotBlank() }?.let { title ->
                        Text(
                            text = " $title",
                            style = MaterialTheme.typography.labelMedium,
                            color = AppColors.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(3f, fill = false)
                        )
                    }
                    CatnipIcon(
                        type = TabIconType.ChevronRight,
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .size(12.dp),
                        tint = AppColors.textSecondary
                    )
                }
            } else {
                // Falls back to the subtitle when the title is blank.
                Text(
                    text = item.title.ifBlank { item.subtitle },
                    style = MaterialTheme.typography.labelMedium,
                    color = AppColors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Shows the live preview web view over a cover overlay that fades out once the preview leaves the
 * Loading state.
 */
@Composable
fun FeedPreviewCard(
    item: FeedHomeItemUi,
    onClick: () -> Unit,
    onPageSwitch: (FeedRendererPageSwitchDirection) -> Unit = {},
    onGestureStarted: () -> Unit = {},
    onGestureFinished: (Boolean) -> Unit = {},
    onPreviewFinished: () -> Unit = {},
    onPreviewPlaying: (Boolean) -> Unit = {},
    active: Boolean = true,
    autoPlay: Boolean = active,
    modifier: Modifier = Modifier
) {
    val previewUrl = preferredFeedPreviewUrl(item)
    // Keyed on the URL, so a new preview URL starts again at Loading.
    var previewLoadState by remember(previewUrl) {
        mutableStateOf(FeedWebLoadState.Loading)
    }

    // When the card turns inactive the web view is removed, so the state resets to Loading; on
    // reactivation the cover stays up until the new web view reports its state.
    LaunchedEffect(active, previewUrl) {
        if (!active && previewUrl != null) {
            previewLoadState = FeedWebLoadState.Loading
        }
    }

    // Targets 1 when there is no preview URL, the card is inactive or the preview is still
    // loading, and 0 once it reports loaded or error; the fade uses FEED_CONTENT_TRANSITION_MS.
    val coverOverlayAlpha by animateFloatAsState(
        targetValue = if (previewUrl == null || !active || previewLoadState == FeedWebLoadState.Loading) 1f else 0f,
        animationSpec = tween(durationMillis = FEED_CONTENT_TRANSITION_MS, easing = FastOutSlowInEasing),
        label = "feedCardCoverOverlay"
    )
    // Keeps the overlay composed while it fades out and drops it once alpha falls to 0.01 or
    // below. On an error the overlay is removed at once instead of fading, leaving the web view
    // and its poster in view.
    val showCoverOverlay =
        previewUrl == null || !active ||
            (previewLoadState != FeedWebLoadState.Error && coverOverlayAlpha > 0.01f)

    // Taps open the game only when the item has a game id.
    Box(
        modifier = modifier
            .clickable(enabled = item.gameId != null, onClick = onClick)
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.backgroundBase2)
            .border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Only an active card with a preview URL hosts a web view, and its load-state reports
            // drive the cover overlay.
            if (previewUrl != null && active) {
                GamePreviewWebView(
                    url = previewUrl,
                    poster = item.coverUrl,
                    modifier = Modifier.fillMaxSize(),
                    onLoadStateChanged = { state -> previewLoadState = state },
                    onPageSwitch = onPageSwitch,
                    onPagingTouchStarted = onGestureStarted,
                    onPagingTouchFinished = onGestureFinished,
                    autoPlay = autoPlay
                )
            }
        }

        // The overlay is drawn above the web view, so while its alpha is 1 it fully hides the
        // preview.
        if (showCoverOverlay) {
            FeedPreviewLoadingOverlay(
                coverUrl = item.coverUrl,
                modifier = Modifier
                    .matchParentSize()
                    .alpha(coverOverlayAlpha)
            )
        }
    }
}
