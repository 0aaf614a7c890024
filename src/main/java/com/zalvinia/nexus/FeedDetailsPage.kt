/*
 * Builds the pages and the overflow menu of the feed details screen. FeedDetailsPage wraps a
 * FeedCell whose callbacks either hand the item up or run an optimistic like that edits the shared
 * localItems state. The two private helpers rebuild an item with a new like state and swap it into
 * that list by gameId.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.formatCompactCount
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One page of the details pager: the feed cell of localItems[page], below the screen's own bar.
 * Share, remix and camera all hand the item to onItemAction. A like is always reported through
 * onItemLike; with a signed-in user it is also applied at once to localItems and sent, and the
 * server's answer (or the old state, on failure) replaces the optimistic one.
 */
@Composable
internal fun FeedDetailsPage(
    page: Int,
    localItems: MutableState<List<FeedHomeItemUi>>,
    pageSwitchHandler: (Int, FeedRendererPageSwitchDirection) -> Unit,
    gestureOriginState: FeedPagingGestureOriginState,
    onCommentsRequested: (String) -> Unit,
    onItemAction: (FeedHomeItemUi) -> Unit,
    onItemLike: (FeedHomeItemUi) -> Unit,
    onItemDelete: (FeedHomeItemUi) -> Unit,
    currentUserId: String?,
    onRetry: () -> Unit,
    scope: CoroutineScope,
    pagerState: PagerState,
) {
    // A page index past the end of the list, for example after the items shrink, renders nothing
    // instead of throwing.
    val item = localItems.value.getOrNull(page) ?: return
    // The page-switch lambda is remembered on the handler and the page, so FeedCell keeps one
    // stable instance across recompositions.
    FeedCell(
        item = item,
        onPageSwitch = remember(pageSwitchHandler, page) {
            { direction: FeedRendererPageSwitchDirection -> pageSwitchHandler(page, direction) }
        },
        onGestureStarted = gestureOriginState::noteRendererTouchStarted,
        onGestureFinished = gestureOriginState::noteRendererTouchFinished,
        onCommentsRequested = onCommentsRequested,
        onGameSelected = {},
        onRemixRequested = onItemAction,
        onShareRequested = onItemAction,
        onCameraRequested = onItemAction,
        onLikeRequested = { gameId, liked ->
            onItemLike(item)
            if (!currentUserId.isNullOrBlank()) {
                // The item as composed is kept as the rollback value for a request that throws or
                // does not return Success.
                val before = item
                // The like is applied optimistically: liking an item with 4 likes shows 5 at once,
                // and unliking an item at 0 stays at 0 because of coerceAtLeast.
                localItems.replaceGame(gameId) { it.withLike(liked, (it.likesCount + if (liked) 1 else -1).coerceAtLeast(0)) }
                scope.launch {
                    // A thrown exception becomes null here, so it takes the same rollback path as
                    // a failed AppResult.
                    val result = runCatching { AppRuntimeGraph.likeGameUseCase()(gameId, liked) }.getOrNull()
                    if (result is AppResult.Success) {
                        // The server's liked flag and count replace the optimistic guess.
                        localItems.replaceGame(gameId) { it.withLike(result.value.isLiked, result.value.likesCount) }
                    } else {
                        localItems.replaceGame(gameId) { before }
                    }
                }
            }
        },
        statusBarInset = false,
        active = page == pagerState.currentPage,
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Keeps likesText in step with likesCount by formatting the count in compact form.
 */
private fun FeedHomeItemUi.withLike(liked: Boolean, count: Int): FeedHomeItemUi =
    copy(isLiked = liked, likesCount = count, likesText = count.formatCompactCount())

private fun MutableState<List<FeedHomeItemUi>>.replaceGame(
    gameId: String,
    transform: (FeedHomeItemUi) -> FeedHomeItemUi,
) {
    // Every entry with that gameId is transformed and a new list is assigned; with an unknown id,
    // every entry maps to itself.
    value = value.map { if (it.gameId == gameId) transform(it) else it }
}

/** Entries of the details "⋯" menu for someone else's post: report. */
@Composable
internal fun FeedDetailsMenuItems(
    expanded: Boolean,
    item: FeedHomeItemUi,
    onReport: (FeedHomeItemUi) -> Unit,
    context: Context,
) {
    // A collapsed menu adds no entries.
    if (!expanded) return
    DropdownMenuItem(
        text = { Text(AppStrings.Share.moderation_report.get(context), color = AppColors.textPrimary) },
        onClick = { onReport(item) },
    )
}
