/*
 * Shows a two-tab grid of memes under the comment composer and turns taps into a selection or a
 * two-step delete. CommentMemeStrip owns the current tab, one list per tab, a loading flag and a
 * single shared deleteForId state. Every tab switch reloads that tab's list and drops any pending
 * delete. Tiles get small callable classes: CommentMemeSelect passes the meme out,
 * CommentMemeDeleteRequest stores its id in deleteForId, and CommentMemeDelete or
 * ClearDeleteTarget clear it again. Because only one id is stored, at most one tile is in its
 * confirm state at a time.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch

/** The two meme lists of the comment meme strip: the user's saved memes and the recommended ones. */
internal enum class CommentMemeTab { Mine, Recommended }

/** Selecting a tile hands its meme to the strip's callback. */
internal class CommentMemeSelect(
    private val onMemeSelected: (UserAsset) -> Unit,
    private val asset: UserAsset,
) : () -> Unit {
    /**
     * Forwards the meme captured at construction to the callback captured with it.
     */
    override fun invoke() = onMemeSelected(asset)
}

/** First delete step: marks this meme as the one waiting for confirmation. */
internal class CommentMemeDeleteRequest(
    private val asset: UserAsset,
    private val deleteForId: MutableState<String?>,
) : () -> Unit {
    /**
     * Overwrites any id already pending, so asking to delete a second meme moves the confirm state
     * off the first one.
     */
    override fun invoke() {
        deleteForId.value = asset.assetId
    }
}

/** Second delete step: deletes the meme and clears the pending id. */
internal class CommentMemeDelete(
    private val onDeleteMeme: ((UserAsset) -> Unit)?,
    private val asset: UserAsset,
    private val deleteForId: MutableState<String?>,
) : () -> Unit {
    /**
     * The pending id is cleared before the callback runs, so the overlay closes at once whatever
     * the delete later returns; with a null callback this only cancels the confirmation.
     */
    override fun invoke() {
        deleteForId.value = null
        onDeleteMeme?.invoke(asset)
    }
}

/** Cancels a pending delete. */
internal class ClearDeleteTarget(
    private val deleteForId: MutableState<String?>,
) : () -> Unit {
    /**
     * Used for the cancel action; the meme lists are left untouched.
     */
    override fun invoke() {
        deleteForId.value = null
    }
}

/**
 * Reads the id now waiting for confirmation, or null when no delete is pending.
 */
internal fun pendingDeleteId(deleteForId: MutableState<String?>): String? = deleteForId.value

/**
 * One meme thumbnail. With [onDeleteClick] a small cross sits in the corner; while
 * [isConfirmingDelete] the tile shows the confirm and cancel actions instead of selecting.
 */
@Composable
internal fun CommentMemeTile(
    asset: UserAsset,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    onDeleteClick: (() -> Unit)? = null,
    isConfirmingDelete: Boolean = false,
    onConfirmDelete: () -> Unit = {},
    onCancelDelete: () -> Unit = {},
    imagePadding: Dp = 12.dp,
) {
    // The context resolves the localized labels of the confirm overlay.
    val context = LocalContext.current
    // The tile's own click is disabled while confirming, so a tap on the overlay outside its two
    // labels selects nothing.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.backgroundSubtle)
            .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(12.dp))
            .clickable(enabled = !isConfirmingDelete, onClick = onSelect),
        contentAlignment = Alignment.Center,
    ) {
        // The image is inset by imagePadding and fitted without cropping inside the rounded tile.
        RemoteMemeImage(
            url = asset.assetUrl,
            contentDescription = asset.assetId,
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxSize().padding(imagePadding),
        )
        // The confirm overlay takes priority over the corner cross: a tile in confirmation shows
        // no cross even when onDeleteClick is set.
        if (isConfirmingDelete) {
            Column(
                modifier = Modifier.fillMaxSize().background(AppColors.backgroundDark.copy(alpha = 0.6f)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Only this label's own clickable area runs onConfirmDelete.
                Text(
                    text = AppStrings.Common.delete.get(context),
                    color = AppColors.white,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.semanticError)
                        .clickable(onClick = onConfirmDelete)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
                // The outer padding spaces it from the delete label; the inner padding enlarges
                // its touch area.
                Text(
                    text = AppStrings.Common.cancel.get(context),
                    color = AppColors.white,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .clickable(onClick = onCancelDelete)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        } else if (onDeleteClick != null) {
            // Without onDeleteClick the tile has no cross and cannot start a delete.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(AppColors.backgroundDark.copy(alpha = 0.5f))
                    .clickable(onClick = onDeleteClick),
                contentAlignment = Alignment.Center,
            ) {
                CatnipIcon(TabIconType.XMark, modifier = Modifier.size(12.dp), tint = AppColors.white)
            }
        }
    }
}

/**
 * The meme panel under the comment composer: "Mine" and recommended memes in a grid. Only the
 * user's own memes can be deleted, in two steps.
 */
@Composable
internal fun CommentMemeStrip(
    onMemeSelected: (UserAsset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This scope runs deletes, which start from click handlers outside any effect.
    val scope = rememberCoroutineScope()
    // Recommended is the initial tab, so the first load fetches recommended memes.
    var tab by remember { mutableStateOf(CommentMemeTab.Recommended) }
    // Each tab keeps its own list, so returning to a tab shows its earlier items while that tab
    // reloads.
    var mine by remember { mutableStateOf<List<UserAsset>>(emptyList()) }
    var recommended by remember { mutableStateOf<List<UserAsset>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    // Kept as a plain MutableState rather than a delegated var because it is handed to the tile
    // callbacks, which write it directly.
    val deleteForId = remember { mutableStateOf<String?>(null) }

    // Runs on first composition and on every tab change; a change cancels the load still running
    // for the previous tab.
    LaunchedEffect(tab) {
        // A pending delete never survives a tab switch.
        deleteForId.value = null
        isLoading = true
        val result = when (tab) {
            CommentMemeTab.Mine -> AppRuntimeGraph.getMyMemesUseCase()(1, 30)
            CommentMemeTab.Recommended -> AppRuntimeGraph.getRecommendedMemesUseCase()(1, 30)
        }
        // A Failure leaves the current list as it was, so the grid keeps its old items or stays
        // empty, and no error is shown.
        if (result is AppResult.Success) {
            when (tab) {
                CommentMemeTab.Mine -> mine = result.value.items
                CommentMemeTab.Recommended -> recommended = result.value.items
            }
        }
        isLoading = false
    }

    // Only a successful delete removes the meme locally; on failure it stays. The filter matches
    // by assetId, so every entry with that id is removed.
    val onDeleteMeme: (UserAsset) -> Unit = { asset ->
        scope.launch {
            if (AppRuntimeGraph.assetsRepository.deleteSavedMeme(asset.assetId) is AppResult.Success) {
                mine = mine.filterNot { it.assetId == asset.assetId }
            }
        }
    }
    // The grid always shows the list of the selected tab.
    val items = if (tab == CommentMemeTab.Mine) mine else recommended

    Column(modifier = modifier.fillMaxWidth().background(AppColors.backgroundPage)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tabs are drawn in enum order, so Mine comes first.
            CommentMemeTab.entries.forEach { entry ->
                val selected = entry == tab
                Text(
                    text = if (entry == CommentMemeTab.Mine) "Mine" else "Recommended",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    color = if (selected) AppColors.textPrimary else AppColors.textTertiary,
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (selected) AppColors.backgroundSubtle else AppColors.backgroundPage)
                        .clickable { tab = entry }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
        }
        // The fixed height holds whether the loader or the grid is shown.
        Box(modifier = Modifier.fillMaxWidth().height(216.dp), contentAlignment = Alignment.Center) {
            // The loader replaces the grid only when this tab has nothing cached; reloading a
            // filled list keeps the old tiles visible. Example: the first visit to Mine shows the
            // loader, a later return to Mine after a successful load does not.
            if (isLoading && items.isEmpty()) {
                BlackLoaderCircle()
            } else {
                // Four fixed columns with 8 dp gaps both ways.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The item content is built from the current list, tab, delete callback and
                    // pending-delete state, and every grid index is drawn through it.
                    val content = CommentMemeStripGridItem(items, tab, onDeleteMeme, onMemeSelected, deleteForId)
                    // Keys come from assetId, so removing a deleted meme keeps the remaining
                    // tiles' state tied to the right memes.
                    items(
                        count = items.size,
                        key = CommentMemeStripRowKey({ it.assetId }, items),
                        contentType = CommentMemeStripGridContentType(CommentMemeStripRowNoContentType, items),
                    ) { index -> content(index) }
                }
            }
        }
    }
}
