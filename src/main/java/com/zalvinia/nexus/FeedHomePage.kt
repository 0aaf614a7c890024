/*
 * Turns one index of the home feed into either a loading skeleton or a FeedCell. Most cell
 * callbacks are wrapped so that onItemInteracted records a TAP gesture for the page's item before
 * the matching outer callback runs. The page-switch lambda binds this page's index into the shared
 * pager handler, so the renderer only has to supply a direction.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * One page of the home feed pager: a skeleton for the shared placeholder item, otherwise a feed
 * cell. Comments, open, remix, share, camera and like report a TAP for the page's item before they
 * are forwarded; author, follow and parent-remix taps are passed on unwrapped. Only the page equal
 * to topVisiblePageIndex is active, and a page past the end of items renders nothing.
 */
@Composable
internal fun FeedHomePage(
    page: Int,
    items: List<FeedHomeItemUi>,
    feedPageSwitchHandler: (Int, FeedRendererPageSwitchDirection) -> Unit,
    gestureOriginState: FeedPagingGestureOriginState,
    onItemInteracted: (FeedHomeItemUi, FeedGestureType) -> Unit,
    onCommentsRequested: (String) -> Unit,
    onGameSelected: (FeedHomeItemUi) -> Unit,
    onRemixRequested: (FeedHomeItemUi) -> Unit,
    onShareRequested: (FeedHomeItemUi) -> Unit,
    onCameraRequested: (FeedHomeItemUi) -> Unit,
    onLikeRequested: (gameId: String, nextLiked: Boolean) -> Unit,
    onAuthorSelected: (uid: String, gameId: String?) -> Unit,
    onFollowAuthor: (String) -> Unit,
    onParentRemixTapped: (FeedHomeItemUi) -> Unit,
    topVisiblePageIndex: Int,
    feedVisible: Boolean,
) {
    // Out-of-range pages return early, so a pager whose count runs ahead of items shows blank
    // pages instead of crashing.
    val item = items.getOrNull(page) ?: return
    // Equality with the shared placeholder item, not a separate flag, decides that this page is
    // still loading.
    if (item == FeedHomeItemUi.placeholder) {
        FeedSkeletonCell(Modifier.fillMaxSize())
        return
    }
    // onPageSwitch is remembered on the handler and the page, so FeedCell keeps the same lambda
    // until one of them changes. The TAP is always recorded with this page's item, whatever
    // argument the wrapped callback receives. The cell is active only when its page equals
    // topVisiblePageIndex, and feedVisible switches its previews on and off.
    FeedCell(
        item = item,
        onPageSwitch = remember(feedPageSwitchHandler, page) {
            { direction: FeedRendererPageSwitchDirection -> feedPageSwitchHandler(page, direction) }
        },
        onGestureStarted = gestureOriginState::noteRendererTouchStarted,
        onGestureFinished = gestureOriginState::noteRendererTouchFinished,
        onCommentsRequested = { gameId ->
            onItemInteracted(item, FeedGestureType.TAP)
            onCommentsRequested(gameId)
        },
        onGameSelected = {
            onItemInteracted(item, FeedGestureType.TAP)
            onGameSelected(it)
        },
        onRemixRequested = {
            onItemInteracted(item, FeedGestureType.TAP)
            onRemixRequested(it)
        },
        onShareRequested = {
            onItemInteracted(item, FeedGestureType.TAP)
            onShareRequested(it)
        },
        onCameraRequested = {
            onItemInteracted(item, FeedGestureType.TAP)
            onCameraRequested(it)
        },
        onLikeRequested = { gameId, liked ->
            onItemInteracted(item, FeedGestureType.TAP)
            onLikeRequested(gameId, liked)
        },
        onAuthorSelected = onAuthorSelected,
        onFollowAuthor = onFollowAuthor,
        onParentRemixTapped = onParentRemixTapped,
        active = page == topVisiblePageIndex,
        previewsEnabled = feedVisible,
        modifier = Modifier.fillMaxSize(),
    )
}
