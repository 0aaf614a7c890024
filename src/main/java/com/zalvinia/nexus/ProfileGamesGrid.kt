/*
 * Renders a user's games as a two-column grid of cover cards with paging and an optional per-card
 * actions menu. Pages load through a full-row trigger item whose `LaunchedEffect` fires
 * `onLoadMore` once it is composed. A spinner row shows while the caller reports `isLoadingMore`.
 * In `ProfileGamesGrid`, the "..." button opens `ProfileCreationMoreSheet`, and choosing delete
 * hands the game to a confirmation dialog before `onDelete` is called. Two state holders,
 * `moreSheetGame` and `deleteTarget`, control which of these overlays is shown.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.Game

/**
 * Grid-scope extension that adds the cards, paging trigger and spinner to a grid the caller
 * builds, so the cards can share one grid with other items; a "..." button appears only when
 * `onMore` is non-null.
 */
fun LazyGridScope.profileGameCells(
    games: List<Game>,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    onLoadMore: () -> Unit,
    onOpenIndex: (Int) -> Unit,
    onMore: ((Game) -> Unit)?,
) {
    // Keys come from `Game.id`, so ids must be unique across `games`; Compose rejects duplicate
    // keys in a lazy grid.
    items(
        count = games.size,
        key = { games[it].id },
    ) { index ->
        val game = games[index]
        // A non-null `onMore` is wrapped so the card's parameterless callback passes back this
        // card's game; a null `onMore` stays null, so the card draws no button.
        ProfileCreationCard(
            game = game,
            onClick = { onOpenIndex(index) },
            onMore = onMore?.let { cb -> { cb(game) } },
        )
    }
    if (hasMore) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            // Runs when the empty full-width trigger is composed, which happens as it scrolls into
            // view, and runs again whenever `games.size` changes while it stays composed. For
            // example, with 20 games the load fires; if the next page brings the list to 40 and
            // the trigger is still visible, it fires again.
            LaunchedEffect(games.size) { onLoadMore() }
        }
    }
    // The spinner depends only on `isLoadingMore`, so it can show together with the trigger row.
    if (isLoadingMore) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Grille 2 colonnes.
 */
@Composable
fun ProfileGamesGrid(
    games: List<Game>,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    onLoadMore: () -> Unit,
    onOpenIndex: (Int) -> Unit,
    modifier: Modifier = Modifier,
    onEditCaption: ((Game) -> Unit)? = null,
    onMakeCopy: ((Game) -> Unit)? = null,
    onDelete: ((Game) -> Unit)? = null,
) {
    // Captured once so the string lookups in the delete dialog can resolve text.
    val appContext = LocalContext.current
    // The game whose actions sheet is open; null means no sheet is shown.
    var moreSheetGame by remember { mutableStateOf<Game?>(null) }
    // The game waiting for delete confirmation; null means no dialog is shown.
    var deleteTarget by remember { mutableStateOf<Game?>(null) }

    // Bottom padding of 44dp keeps the last row clear of the screen edge; columns are fixed at 2
    // whatever the width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        contentPadding = PaddingValues(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 44.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "..." button is offered only when `onEditCaption` is set; `onMakeCopy` and
        // `onDelete` do not affect whether it appears.
        itemsIndexed(games, key = { _, game -> game.id }) { index, game ->
            ProfileCreationCard(
                game = game,
                onClick = { onOpenIndex(index) },
                onMore = if (onEditCaption != null) { { moreSheetGame = game } } else null,
            )
        }
        // Same paging trigger as in `profileGameCells`, but without a span, so here it takes a
        // single cell.
        if (hasMore) {
            item {
                LaunchedEffect(games.size) { onLoadMore() }
            }
        }
        if (isLoadingMore) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }

    // Each sheet action first clears `moreSheetGame` to close the sheet, then forwards the
    // captured game; missing callbacks are skipped through `?.invoke`.
    moreSheetGame?.let { game ->
        ProfileCreationMoreSheet(
            onDismiss = { moreSheetGame = null },
            onEditCaption = {
                moreSheetGame = null
                onEditCaption?.invoke(game)
            },
            onMakeCopy = {
                moreSheetGame = null
                onMakeCopy?.invoke(game)
            },
            onDelete = {
                moreSheetGame = null
                deleteTarget = game
            },
        )
    }

    // Delete is two-step: the sheet only sets `deleteTarget`, and `onDelete` runs only when the
    // user confirms here; cancelling just clears the target.
    deleteTarget?.let { game ->
        CatnipConfirmDialog(
            title = AppStrings.Feed.deleteThisPost.get(appContext),
            message = AppStrings.Feed.deletePostMessage.get(appContext),
            confirmText = AppStrings.Common.delete.get(appContext),
            onConfirm = {
                deleteTarget = null
                onDelete?.invoke(game)
            },
            onCancel = { deleteTarget = null },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileCreationMoreSheet(
    onDismiss: () -> Unit,
    onEditCaption: () -> Unit,
    onMakeCopy: () -> Unit,
    onDelete: () -> Unit,
) {
    val appContext = LocalContext.current
    // With `skipPartiallyExpanded` false, the sheet may rest half-open before being fully
    // expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = AppColors.white,
        dragHandle = {},
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        // Clipping before the background rounds the grouped action rows as one block with 16dp
        // corners.
        Column(
            modifier = Modifier
                .padding(start = 20.dp, top = 8.dp, end = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(AppColors.backgroundBase)
        ) {
            DraftMoreActionRow(
                icon = TabIconType.Pen,
                title = AppStrings.Common.editCaption.get(appContext),
                onClick = onEditCaption,
            )
            HorizontalDivider(
                thickness = 0.5.dp,
                color = AppColors.backgroundBase2,
            )
            DraftMoreActionRow(
                icon = TabIconType.DocOnDoc,
                title = AppStrings.Game.makeACopy.get(appContext),
                onClick = onMakeCopy,
            )
            HorizontalDivider(
                thickness = 0.5.dp,
                color = AppColors.backgroundBase2,
            )
            DraftMoreActionRow(
                icon = TabIconType.Delete2,
                title = AppStrings.Common.delete.get(appContext),
                onClick = onDelete,
            )
        }
        // Adds space below the rows beyond the navigation bar inset.
        Spacer(Modifier.navigationBarsPadding().height(16.dp))
    }
}

/**
 * @param onMore si non null : affiche un bouton "..." et déclenche ce callback
 * (utilisé pour ouvrir un menu d'actions : éditer légende / copie / supprimer).
 */
@Composable
fun ProfileCreationCard(
    game: Game,
    onClick: () -> Unit,
    onMore: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Needed to resolve the "untitled" fallback string for the title.
    val appContext = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val coverUrl = game.coverUrl
        // Width drives height through the 2:3 ratio, so a 160dp-wide cell gets a 240dp cover. The
        // placeholder colour derived from the id shows behind the image or fallback.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(draftPlaceholderColor(game.id))
                .border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // A null or blank URL skips the network image and draws the title-based fallback
            // instead.
            if (!coverUrl.isNullOrBlank()) {
                RemoteRasterImage(
                    url = coverUrl,
                    contentDescription = game.title,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                DraftCoverFallback(title = game.title)
            }
            // This nested clickable takes the tap on the button, so pressing it opens the menu
            // rather than calling the card's `onClick`.
            if (onMore != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 4.dp, bottom = 4.dp)
                        .size(28.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onMore),
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(
                        type = TabIconType.EllipsisHorizontal,
                        modifier = Modifier.size(16.dp),
                        tint = AppColors.white,
                    )
                }
            }
        }
        // A null or blank title falls back to the localized "untitled" text, shown on at most two
        // lines and ellipsized.
        Text(
            text = game.title?.takeIf { it.isNotBlank() }
                ?: AppStrings.PhotoPicker.untitled.get(appContext),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.textPrimary.copy(alpha = 0.9f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
        )
    }
}
