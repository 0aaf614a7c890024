/*
 * Renders the drafts tab: a route composable gets a view model, collects its UI state and passes
 * it to a stateless screen that picks between a loader, an error view, an empty view and a paged
 * two-column grid of draft cards. Data flows down from DraftsViewModel.uiState, and user actions
 * flow back up as lambdas that call loadDrafts or deleteDraft. The screen keeps the draft chosen
 * for the more-actions sheet and the draft awaiting delete confirmation as nullable state, moving
 * a draft from the first to the second. Two plain helpers map status strings to event codes and
 * draft ids to placeholder colors.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.presentation.DraftsUiState
import com.zalvinia.nexus.users.presentation.DraftsViewModel

/**
 * Connects DraftsViewModel to DraftsTabScreen and turns an outside refreshSignal into start and
 * finish callbacks. Each new positive value of refreshSignal triggers a refresh; 0, the default,
 * never does.
 */
@Composable
fun DraftsTabRoute(
    refreshSignal: Int = 0,
    onTabRefreshStarted: () -> Unit = {},
    onTabRefreshFinished: () -> Unit = {},
    onGameSelected: (FeedHomeItemUi) -> Unit,
    onResultRequested: (FeedHomeItemUi) -> Unit = {},
    onEditCaption: (Game) -> Unit,
    onStartCreating: () -> Unit = {},
) {
    // remember has no keys, so the same view model instance lives as long as this composable stays
    // in composition, and LaunchedEffect(model) below runs once for it.
    val model = remember { AppRuntimeGraph.createDraftsViewModel() }
    // The state is read through a delegate, so every new DraftsUiState recomposes this route and
    // restarts the effects keyed on its loading flags.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Set when an outside refresh is requested and cleared only once that refresh has been seen to
    // finish.
    var tabRefreshPending by remember { mutableStateOf(false) }
    // Records whether loading was seen after the pending refresh began, so the finish callback is
    // not fired before the load has started.
    var tabRefreshObservedLoading by remember { mutableStateOf(false) }

    // Runs once per model instance, so returning to the tab while still in composition does not
    // preload again.
    LaunchedEffect(model) {
        model.preloadIfNeeded()
    }

    // Keyed on the signal value, so the parent must pass a different number, for example 1 then 2,
    // to start another refresh. A positive value on the first composition refreshes at once.
    LaunchedEffect(refreshSignal) {
        if (refreshSignal > 0) {
            tabRefreshPending = true
            // Clears the flag from any earlier refresh, so that a stale "seen loading" cannot end
            // this refresh early.
            tabRefreshObservedLoading = false
            model.loadDrafts(refresh = true)
        }
    }

    // A pending tab refresh finishes only after loading has been seen to start and then stop.
    LaunchedEffect(tabRefreshPending, state.isLoading, state.isRefreshing) {
        // Without a pending outside refresh, changes to the loading flags only matter to the
        // screen itself.
        if (!tabRefreshPending) return@LaunchedEffect
        when {
            // This branch can run more than once in one refresh, because the effect restarts
            // whenever either flag changes while the other is still true. onTabRefreshStarted
            // should therefore tolerate repeat calls.
            state.isLoading || state.isRefreshing -> {
                tabRefreshObservedLoading = true
                onTabRefreshStarted()
            }

            // Reached when both flags are false and loading was seen earlier, which means the
            // requested load has ended.
            tabRefreshObservedLoading -> {
                tabRefreshPending = false
                tabRefreshObservedLoading = false
                onTabRefreshFinished()
            }
        }
    }

    // Refresh and load-more both call loadDrafts and differ only in the refresh flag. Delete
    // passes just the draft id to the model.
    DraftsTabScreen(
        state = state,
        onRefresh = { model.loadDrafts(refresh = true) },
        onLoadMore = { model.loadDrafts(refresh = false) },
        onGameSelected = onGameSelected,
        onResultRequested = onResultRequested,
        onDeleteDraft = { game -> model.deleteDraft(game.id) },
        onEditCaption = onEditCaption,
        onStartCreating = onStartCreating,
    )
}

/**
 * Keeps no data state of its own apart from which draft the sheet or the dialog refers to.
 * Everything else comes from state, and every action leaves through the callbacks.
 */
@Composable
fun DraftsTabScreen(
    state: DraftsUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onGameSelected: (FeedHomeItemUi) -> Unit,
    onResultRequested: (FeedHomeItemUi) -> Unit,
    onDeleteDraft: (Game) -> Unit,
    onEditCaption: (Game) -> Unit,
    onStartCreating: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val appContext = LocalContext.current
    // Keyed on Unit, so the page-entry event is logged each time this screen enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) {
        CatnipsAnalytics.enterPage("drafts")
    }

    // Non-null while the more-actions sheet is open for that draft.
    var moreSheetDraft by remember { mutableStateOf<Game?>(null) }
    // Non-null while the delete confirmation dialog is open for that draft.
    var deleteDraft by remember { mutableStateOf<Game?>(null) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CatnipNavBar(
            title = AppStrings.Game.drafts.get(appContext),
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order decides precedence. The full-screen loader appears only while there are no
            // drafts yet, and a non-null error hides the grid even when drafts are already loaded.
            // The empty view appears only when there is no error.
            when {
                state.isLoading && state.drafts.isEmpty() -> {
                    DraftsLoadingState(modifier = Modifier.fillMaxSize())
                }

                state.error != null -> {
                    DraftsEmptyState(
                        message = state.error,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                state.drafts.isEmpty() -> {
                    CatnipEmptyState(
                        modifier = Modifier.fillMaxSize(),
                        title = AppStrings.Profile.noDraftsYet.get(appContext),
                        description = AppStrings.Profile.noDraftsMessage.get(appContext),
                        painter = painterResource(R.drawable.empty_draft),
                        imageSpacing = 24.dp,
                        buttonText = AppStrings.Profile.startCreating.get(appContext),
                        buttonVariant = EmptyStateButtonVariant.Primary,
                        onButtonClick = onStartCreating,
                    )
                }

                else -> {
                    // Drafts are non-empty here, so isLoading means a reload over visible items,
                    // and it drives the pull indicator just as isRefreshing does.
                    CatnipPullRefresh(
                        isRefreshing = state.isLoading || state.isRefreshing,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        DraftsGrid(
                            state = state,
                            onLoadMore = onLoadMore,
                            onGameSelected = onGameSelected,
                            onResultRequested = onResultRequested,
                            onMore = { moreSheetDraft = it },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }

    // The lambdas capture this draft. Edit logs its event, closes the sheet and then calls the
    // callback. Delete closes the sheet and hands the same draft to the confirmation dialog, so
    // the sheet and the dialog are never open together.
    moreSheetDraft?.let { draft ->
        DraftMoreActionSheet(
            onDismiss = { moreSheetDraft = null },
            onEditCaption = {
                CatnipsAnalytics.draftEvent("draft_edit_caption", draft.id, "drafts")
                moreSheetDraft = null
                onEditCaption(draft)
            },
            onDelete = {
                moreSheetDraft = null
                deleteDraft = draft
            },
        )
    }

    // Confirm clears the dialog state before calling onDeleteDraft, so the dialog closes whatever
    // the deletion does.
    deleteDraft?.let { draft ->
        DraftDeleteConfirmDialog(
            onDismiss = { deleteDraft = null },
            onConfirm = {
                deleteDraft = null
                onDeleteDraft(draft)
            },
        )
    }
}

/**
 * Compares the status without regard to case. For example, "Cancelled" gives 4, "PUBLISHED" gives
 * 2, and null or any unlisted value such as "pending" gives 1.
 */
fun draftStatusEventValue(status: String?): Int = when (status?.lowercase()) {
    "completed", "published" -> 2
    "failed" -> 3
    "canceled", "cancelled" -> 4
    "deleted" -> 5
    else -> 1
}

/**
 * Two fixed columns with 8 dp gaps. The 128 dp bottom content padding lets the last row scroll
 * clear of the bottom edge.
 */
@Composable
fun DraftsGrid(
    state: DraftsUiState,
    onLoadMore: () -> Unit,
    onGameSelected: (FeedHomeItemUi) -> Unit,
    onResultRequested: (FeedHomeItemUi) -> Unit,
    onMore: (Game) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier,
        contentPadding = PaddingValues(
            start = 8.dp,
            top = 12.dp,
            end = 8.dp,
            bottom = 128.dp,
        ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Items are keyed by draft id, so ids must be unique in the list, because lazy layouts
        // reject duplicate keys.
        items(
            count = state.drafts.size,
            key = { index -> state.drafts[index].id },
        ) { index ->
            val draft = state.drafts[index]
            DraftGameCard(
                game = draft,
                onClick = DraftSelectClick(draft, onResultRequested, onGameSelected),
                onMoreClick = { onMore(draft) },
            )
        }
        // The empty trailing item acts as a load-more sentinel in a single grid cell. When it is
        // composed, for example because it scrolled into view, its effect calls onLoadMore. The
        // effect also restarts when the draft count changes while the item stays composed, for
        // example 20 drafts growing to 40 after a page is appended.
        if (state.hasMore) {
            item {
                LaunchedEffect(state.drafts.size) {
                    onLoadMore()
                }
            }
        }
        // The load-more indicator takes one cell, the same as a card.
        if (state.isLoadingMore) {
            item {
                ProfileGridLoadMore(visible = true)
            }
        }
    }
}

/**
 * A 2:3 cover tile with a title under it. Tapping anywhere calls onClick, except the round more
 * button, which has its own clickable.
 */
@Composable
fun DraftGameCard(
    game: Game,
    onClick: () -> Unit,
    onMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The background tint comes from the id, so a draft keeps the same color on every
        // composition. Clipping comes before the background and border so that both follow the 12
        // dp corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(draftPlaceholderColor(game.id))
                .border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Status wins over the cover. "failed" comes first, then "pending" or "generating"
            // (case ignored), then a non-blank cover URL, else the placeholder. A null status
            // falls through to the cover check.
            when {
                game.status.equals("failed", ignoreCase = true) -> {
                    DraftFailedContent()
                }

                game.status.equals("pending", ignoreCase = true) ||
                    game.status.equals("generating", ignoreCase = true) -> {
                    DraftGeneratingContent()
                }

                !game.coverUrl.isNullOrBlank() -> {
                    RemoteRasterImage(
                        url = game.coverUrl,
                        contentDescription = game.title,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                else -> {
                    ImagePlaceholder(modifier = Modifier.fillMaxSize())
                }
            }

            // A 44 dp scrim that fades from transparent to 20% text color at the bottom edge,
            // drawn under the more button.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                AppColors.textPrimary.copy(alpha = 0.20f),
                            ),
                        ),
                    ),
            )

            // The nested clickable takes its own taps, so pressing the 28 dp circle calls
            // onMoreClick rather than the card's onClick.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 4.dp, bottom = 4.dp)
                    .size(28.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onMoreClick),
                contentAlignment = Alignment.Center,
            ) {
                CatnipIcon(
                    type = TabIconType.EllipsisHorizontal,
                    modifier = Modifier.size(16.dp),
                    tint = AppColors.white,
                )
            }
        }

        // A null title shows as empty text, but the padded row still takes its space, so cards
        // keep a matching layout.
        Text(
            text = game.title.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            color = AppColors.textPrimary.copy(alpha = 0.9f),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The empty dragHandle lambda removes the handle. The sheet never hides itself: it closes only
 * when the callers' callbacks clear the state that shows it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DraftMoreActionSheet(
    onDismiss: () -> Unit,
    onEditCaption: () -> Unit,
    onDelete: () -> Unit,
) {
    val appContext = LocalContext.current
    val sheetState = rememberModalBottomSheetState()
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = AppColors.white,
        dragHandle = {},
    ) {
        Column(
            modifier = Modifier
                .padding(start = 20.dp, top = 8.dp, end = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(AppColors.backgroundBase),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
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
                icon = TabIconType.Delete2,
                title = AppStrings.Common.delete.get(appContext),
                onClick = onDelete,
            )
        }
        // navigationBarsPadding is applied outside the 16 dp height, so the space equals the
        // navigation bar inset plus 16 dp.
        Spacer(
            modifier = Modifier
                .navigationBarsPadding()
                .height(16.dp),
        )
    }
}

/**
 * The clickable comes before the horizontal padding, so the full 48 dp high row, padding included,
 * responds to taps.
 */
@Composable
fun DraftMoreActionRow(
    icon: TabIconType,
    title: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        CatnipIcon(
            type = icon,
            modifier = Modifier.size(20.dp),
            tint = AppColors.textPrimary,
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = title,
            color = AppColors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Cancel is mapped to onDismiss, so cancelling does the same as dismissing.
 */
@Composable
fun DraftDeleteConfirmDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val appContext = LocalContext.current
    CatnipConfirmDialog(
        title = AppStrings.Game.deleteThisDraft.get(appContext),
        message = AppStrings.Game.deleteDraftMessage.get(appContext),
        confirmText = AppStrings.Common.delete.get(appContext),
        onConfirm = onConfirm,
        onCancel = onDismiss,
    )
}

/**
 * text is remembered without a key, so a new initialTitle is ignored while the dialog stays
 * composed. Save is disabled for blank or whitespace-only text, and the text is passed to
 * onConfirm untrimmed.
 */
@Composable
fun DraftEditCaptionDialog(
    initialTitle: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    val appContext = LocalContext.current
    var text by remember { mutableStateOf(initialTitle) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.Common.editCaption.get(appContext)) },
        text = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppColors.backgroundBase)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                BasicTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        color = AppColors.textPrimary,
                        fontSize = 15.sp,
                    ),
                    cursorBrush = SolidColor(AppColors.brandPrimary),
                )
            }
        },
        confirmButton = {
            AppButton(
                onClick = { onConfirm(text) },
                text = AppStrings.Common.save.get(appContext),
                shape = AppButtonShape.Borderless,
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.M,
                enabled = text.isNotBlank(),
            )
        },
        dismissButton = {
            AppButton(
                onClick = onDismiss,
                text = AppStrings.Common.cancel.get(appContext),
                shape = AppButtonShape.Borderless,
                variant = AppButtonVariant.Secondary,
                size = AppButtonSize.M,
            )
        },
        containerColor = AppColors.white,
    )
}

/**
 * Fills the card with a fixed-color animated gradient whose 12 dp corners match the card's clip.
 */
@Composable
fun DraftGeneratingContent() {
    RotatingGradientLoading(
        modifier = Modifier.fillMaxSize(),
        backgroundColor = Color(0xFF24E6B4),
        cornerRadius = 12.dp,
    )
}

/**
 * Shows the localized generation-failed text centered on a neutral background in place of the
 * cover.
 */
@Composable
fun DraftFailedContent() {
    val appContext = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundBase),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = AppStrings.Game.generationFailed.get(appContext),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppColors.textTertiary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows the title's first character in upper case, so "hello" gives "H". A null or blank title
 * shows "C".
 */
@Composable
fun DraftCoverFallback(title: String?) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title?.takeIf { it.isNotBlank() }?.take(1)?.uppercase() ?: "C",
            color = AppColors.white.copy(alpha = 0.82f),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The 112 dp bottom padding moves the loader's center up by 56 dp within the available area.
 */
@Composable
fun DraftsLoadingState(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.padding(bottom = 112.dp),
        contentAlignment = Alignment.Center,
    ) {
        CatnipLoader()
    }
}

/**
 * Shows the error message with a refresh button and no title, reusing the shared empty-state
 * layout.
 */
@Composable
fun DraftsEmptyState(
    message: String,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val appContext = LocalContext.current
    CatnipEmptyState(
        modifier = modifier,
        description = message,
        buttonText = AppStrings.Common.refresh.get(appContext),
        buttonVariant = EmptyStateButtonVariant.Primary,
        onButtonClick = onRefresh,
    )
}

/**
 * Chooses one of five fixed tints from the id's hash, so equal ids always get the same color.
 */
fun draftPlaceholderColor(id: String): Color {
    val colors = listOf(
        Color(0xFF99D9BF),
        Color(0xFFF2CC99),
        Color(0xFFBFB3E6),
        Color(0xFFD9A6A6),
        Color(0xFFA6CCF2),
    )
    // Masking with Int.MAX_VALUE clears the sign bit, so the index is never negative, even for
    // Int.MIN_VALUE. For example, "a" hashes to 97, and 97 % 5 = 2 picks the third color.
    return colors[(id.hashCode().and(Int.MAX_VALUE)) % colors.size]
}
