/*
 * Shows the user's saved assets as a three-column grid split by tab, with a manage mode for
 * picking several assets to download or delete, and a full-screen viewer for one asset.
 * ProfileAssetsRoute owns the view model and all mutable UI state: tab, manage flag, ordered
 * selection, delete dialog flag and viewed asset. It passes plain values and callbacks down to the
 * stateless ProfileAssetsScreen, which lays out the nav bar, tab row, content area and an overlaid
 * action bar. A tab change triggers a refreshing load, and the loader cell at the end of the grid
 * requests each further page.
 */
package com.zalvinia.nexus

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.presentation.AssetsUiState
import com.zalvinia.nexus.assets.presentation.AssetsViewModel
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * Stateful entry point: every callback handed to ProfileAssetsScreen changes state held here or
 * calls the view model, so the screen and its children never mutate anything themselves.
 */
@Composable
fun ProfileAssetsRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one view model for as long as this route stays in composition, so
    // recompositions reuse it; it is built again if the route leaves composition or the
    // configuration changes, since remember is not saved across either.
    val viewModel = remember { AppRuntimeGraph.createAssetsViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var selectedTab by remember { mutableStateOf(ProfileAssetsTab.Images) }
    var isManaging by remember { mutableStateOf(false) }
    // A snapshot list rather than a set, because its order is the order of taps and the grid shows
    // each tile's position in it as a badge number.
    val selectedIds = remember { mutableStateListOf<String>() }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var assetToView by remember { mutableStateOf<UserAsset?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on the tab, so it runs on first composition and again on each tab change. It reloads
    // from scratch and drops manage mode and the selection, since ids picked on the old tab would
    // not match the newly loaded list.
    LaunchedEffect(selectedTab) {
        viewModel.loadAssets(selectedTab.assetType, isRefresh = true)
        isManaging = false
        selectedIds.clear()
    }

    ProfileAssetsScreen(
        selectedTab = selectedTab,
        state = state,
        isManaging = isManaging,
        selectedIds = selectedIds,
        onBack = onBack,
        onTabSelected = {
            selectedTab = it
        },
        onLoadMore = {
            viewModel.loadAssets(selectedTab.assetType, isRefresh = false)
        },
        onToggleManage = {
            if (isManaging) {
                // Leaving manage mode also empties the selection, so entering it again always
                // starts with nothing picked.
                isManaging = false
                selectedIds.clear()
            } else {
                isManaging = true
            }
        },
        onToggleSelect = { assetId ->
            if (selectedIds.contains(assetId)) selectedIds.remove(assetId) else selectedIds.add(assetId)
        },
        onDownloadSelected = {
            val assetsToSave = state.assets.filter { selectedIds.contains(it.assetId) }
            if (assetsToSave.isNotEmpty()) {
                // Only selected ids still present in state.assets are saved; if none match,
                // nothing happens and manage mode stays on. Each asset downloads in its own
                // coroutine from the remembered scope, so downloads run side by side and are
                // cancelled if the route leaves composition.
                Toast.makeText(context, AppStrings.Profile.savingItems.get(context, assetsToSave.size), Toast.LENGTH_SHORT).show()
                assetsToSave.forEach { asset ->
                    scope.launch { downloadAsset(asset, context) }
                }
                // Manage mode ends as soon as the downloads are launched, without waiting for them
                // to finish.
                isManaging = false
                selectedIds.clear()
            }
        },
        onRequestDelete = {
            if (selectedIds.isNotEmpty()) showDeleteConfirm = true
        },
        onAssetClick = {
            if (it.isPlaceholder) return@ProfileAssetsScreen
            assetToView = it
        },
        onRefresh = {
            viewModel.loadAssets(selectedTab.assetType, isRefresh = true)
        },
        modifier = modifier,
    )

    // Only reachable with a non-empty selection, because onRequestDelete sets the flag only then.
    // Confirm passes selectedIds.toList(), a copy taken before the clear on the following lines,
    // so the view model receives the ids rather than a list that is then emptied.
    if (showDeleteConfirm) {
        AssetsDeleteConfirmDialog(
            count = selectedIds.size,
            onDismiss = { showDeleteConfirm = false },
            onConfirm = {
                showDeleteConfirm = false
                viewModel.deleteAssets(selectedIds.toList())
                isManaging = false
                selectedIds.clear()
            },
        )
    }

    // A non-null assetToView opens the video or image viewer, chosen by isVideoAsset. Deleting
    // from either viewer closes it first, then deletes just that one asset by id.
    assetToView?.let { asset ->
        val onDelete: () -> Unit = {
            assetToView = null
            viewModel.deleteAssets(listOf(asset.assetId))
        }
        if (asset.isVideoAsset()) {
            ProfileAssetVideoViewerRoute(
                asset = asset,
                onClose = { assetToView = null },
                onDelete = onDelete,
            )
        } else {
            ProfileAssetImageViewerRoute(
                asset = asset,
                onClose = { assetToView = null },
                onDelete = onDelete,
            )
        }
    }
}

/**
 * Stateless layout: a Box stacks the main column and, in manage mode, the action bar drawn over
 * the bottom of the content.
 */
@Composable
fun ProfileAssetsScreen(
    selectedTab: ProfileAssetsTab,
    state: AssetsUiState,
    isManaging: Boolean,
    selectedIds: List<String>,
    onBack: () -> Unit,
    onTabSelected: (ProfileAssetsTab) -> Unit,
    onLoadMore: () -> Unit,
    onToggleManage: () -> Unit,
    onToggleSelect: (String) -> Unit,
    onDownloadSelected: () -> Unit,
    onRequestDelete: () -> Unit,
    onAssetClick: (UserAsset) -> Unit,
    onRefresh: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            CatnipNavBar(
                title = AppStrings.Profile.assets.get(context),
                onBack = onBack,
                height = 44.dp,
                trailing = {
                    CatnipNavBarTextButton(
                        text = if (isManaging) AppStrings.Common.done.get(context) else AppStrings.Profile.manage.get(context),
                        onClick = onToggleManage,
                        color = AppColors.textTertiary,
                    )
                },
            )
            // The Box lets the hairline divider sit over the bottom edge of the tab row instead of
            // adding its own height below it.
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every tab gets weight 1f, so with N tabs each button takes 1/N of the row
                    // width.
                    ProfileAssetsTab.entries.forEach { tab ->
                        ProfileAssetsTabButton(
                            tab = tab,
                            selected = tab == selectedTab,
                            onClick = { onTabSelected(tab) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                HorizontalDivider(Modifier.align(Alignment.BottomCenter), 0.5.dp, AppColors.strokeSubtle)
            }
            // weight(1f) gives the content area all the height left below the nav bar and tab row.
            Box(
                modifier = Modifier
                    .weight(1f),
            ) {
                // Branch order matters. The full-screen loader appears only while loading with
                // nothing to show. An empty list otherwise shows the error text, or the no-drafts
                // message when error is null. With items present, loading shows only as the
                // pull-refresh indicator, so a refresh of a non-empty list keeps the grid on
                // screen.
                when {
                    state.isLoading && state.assets.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) { CatnipLoader() }
                    }
                    state.assets.isEmpty() -> ProfileAssetsEmptyState(
                        message = state.error ?: AppStrings.Profile.noDraftsMessage.get(context),
                        modifier = Modifier.fillMaxSize(),
                    )
                    else -> CatnipPullRefresh(
                        isRefreshing = state.isLoading,
                        onRefresh = onRefresh,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Bottom padding grows from 24dp to 110dp in manage mode, so the last row
                        // can scroll clear of the overlaid action bar.
                        ProfileAssetsGrid(
                            state = state,
                            isManaging = isManaging,
                            selectedIds = selectedIds,
                            onToggleSelect = onToggleSelect,
                            onAssetClick = onAssetClick,
                            bottomPadding = if (isManaging) 110.dp else 24.dp,
                            onLoadMore = onLoadMore,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
        if (isManaging) {
            AssetsManageActionBar(
                enabled = selectedIds.isNotEmpty(),
                onDownload = onDownloadSelected,
                onDelete = onRequestDelete,
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }
}

/**
 * Download and delete share one enabled flag, which the screen sets from whether any asset is
 * selected.
 */
@Composable
fun AssetsManageActionBar(
    enabled: Boolean,
    onDownload: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .padding(top = 12.dp, bottom = 34.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AssetsActionButton(
            icon = TabIconType.ArrowDownToLine,
            label = AppStrings.Share.action_download.get(context),
            enabled = enabled,
            onClick = onDownload,
        )
        Spacer(Modifier.width(24.dp))
        AssetsActionButton(
            icon = TabIconType.Delete2,
            label = AppStrings.Common.delete.get(context),
            enabled = enabled,
            onClick = onDelete,
        )
    }
}

@Composable
fun AssetsActionButton(
    icon: TabIconType,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // When disabled, the whole button is dimmed to 40% opacity and its click handler is turned off
    // rather than ignored inside onClick.
    Column(
        modifier = Modifier
            .width(64.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(AppColors.textPrimary.copy(alpha = 0.06f)),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(type = icon, modifier = Modifier.size(22.dp), tint = AppColors.textPrimary)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            label,
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
fun AssetsDeleteConfirmDialog(
    count: Int,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val context = LocalContext.current
    // A count of 0 or 1 uses the singular title. A count of 3 uses the plural string formatted
    // with 3.
    CatnipConfirmDialog(
        title = if (count <= 1) AppStrings.Profile.deleteItem.get(context) else AppStrings.Profile.deleteItems.get(context, count),
        message = AppStrings.Profile.deletedItemsCannotBeRecovered.get(context),
        confirmText = AppStrings.Common.delete.get(context),
        onConfirm = onConfirm,
        onCancel = onDismiss,
    )
}

@Composable
fun ProfileAssetsTabButton(
    tab: ProfileAssetsTab,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = tab.title(context),
            fontWeight = FontWeight.SemiBold,
            color = if (selected) AppColors.textPrimary else AppColors.textTertiary,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The underline is always laid out and only made transparent when unselected, so switching
        // tabs never shifts the label's position.
        Box(
            modifier = Modifier
                .width(40.dp)
                .height(2.dp)
                .background(if (selected) AppColors.textPrimary else Color.Transparent),
        )
    }
}

@Composable
fun ProfileAssetsGrid(
    state: AssetsUiState,
    isManaging: Boolean,
    selectedIds: List<String>,
    onToggleSelect: (String) -> Unit,
    onAssetClick: (UserAsset) -> Unit,
    bottomPadding: Dp,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Content padding is applied inside the scrollable area, so the bottom padding adds space
    // after the last row rather than shrinking the viewport.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The assetId key keeps tile identity stable across reloads and deletions; lazy grids
        // require these keys to be unique within the list.
        items(state.assets, key = { it.assetId }) { asset ->
            val selectionNumber = if (isManaging && selectedIds.contains(asset.assetId)) {
                // The badge number is the 1-based position in selection order. For example, with
                // selectedIds = ["b", "a"], the tile for "a" shows 2 and "b" shows 1.
                selectedIds.indexOf(asset.assetId).takeIf { it >= 0 }?.plus(1)
            } else {
                null
            }
            ProfileAssetTile(
                asset = asset,
                isManaging = isManaging,
                selectionNumber = selectionNumber,
                onToggleSelect = { onToggleSelect(asset.assetId) },
                onClick = { onAssetClick(asset) },
            )
        }
        // The loader cell acts as a paging trigger. Being a lazy item, it is composed only once
        // scrolled into view. Its effect is keyed on the list size, so it fires once on appearing
        // and again each time a page lands while it is still visible. A load that adds no items
        // leaves the size unchanged and does not fire it again.
        if (state.hasMore) {
            item {
                LaunchedEffect(state.assets.size) {
                    onLoadMore()
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) { CatnipLoader() }
            }
        }
    }
}

@Composable
fun ProfileAssetTile(
    asset: UserAsset,
    isManaging: Boolean,
    selectionNumber: Int?,
    onToggleSelect: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Selected tiles get a 2dp brand border in place of the 0.5dp subtle one. Clipping comes
    // before the background so both follow the 20dp rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(20.dp))
            .background(AppColors.backgroundSubtle)
            .then(
                if (selectionNumber != null) {
                    Modifier.border(2.dp, AppColors.brandPrimary, RoundedCornerShape(20.dp))
                } else {
                    Modifier.border(0.5.dp, AppColors.strokeSubtle, RoundedCornerShape(20.dp))
                },
            )
            // In manage mode a tap toggles selection instead of opening the asset.
            .clickable(
                onClick = if (isManaging) onToggleSelect else onClick,
            ),
    ) {
        // A blank thumbnail URL falls back to the placeholder instead of attempting a remote load.
        val thumbDisplay = asset.thumbnailDisplayUrl
        if (thumbDisplay.isNotBlank()) {
            RemoteRasterImage(
                url = thumbDisplay,
                contentDescription = asset.assetLabel,
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The checkerboard is drawn behind the image, with a cell size of 8dp
                        // converted to pixels for this density, so it shows through any
                        // transparent parts of the thumbnail.
                        drawCheckerboard(8.dp.toPx())
                    },
            )
        } else {
            ImagePlaceholder(Modifier.fillMaxSize())
        }
        // Video assets get a centred play glyph over the thumbnail so they can be told apart in
        // the grid.
        if (asset.isVideoAsset()) {
            CatnipIcon(
                type = TabIconType.PlayFill,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(28.dp),
                tint = AppColors.white,
            )
        }
        // The badge appears on every tile in manage mode. It is an empty dark translucent ring
        // when unselected, and a white circle with the selection number when selected.
        if (isManaging) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(if (selectionNumber != null) AppColors.white else Color.Black.copy(alpha = 0.25f))
                    .border(2.dp, AppColors.white, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (selectionNumber != null) {
                    Text(
                        text = selectionNumber.toString(),
                        fontWeight = FontWeight.SemiBold,
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
