/*
 * Shows the asset choices under the chat composer: three tabs, the chip that opens each one, and a
 * grid of the user's own images or videos. The grid gets a view model from AppRuntimeGraph and
 * loads the matching asset type into it. Its first cell is the entry to the make screen, and every
 * cell after it is one loaded asset. A tap on an asset reports its use first and then hands it to
 * onDone as a rich content block. A long press runs a per-index handler that is built from the
 * same editor state and view model.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/** The asset tabs under the chat composer. */
enum class CreateAssetTab(val icon: TabIconType) {
    /**
     * Entries are shown in declaration order, so reordering them also reorders the chips in the
     * composer.
     */
    Image(TabIconType.ImageAlt),
    Video(TabIconType.Video),
    Sounds(TabIconType.MusicNote);

    /**
     * The title is looked up from the given context on every call, so it follows the current app
     * language instead of being stored in the enum.
     */
    fun title(context: Context): String = when (this) {
        Image -> AppStrings.Common.photos.get(context)
        Video -> AppStrings.Game.chooseVideo.get(context)
        Sounds -> AppStrings.Common.audio.get(context)
    }
}

/** A rounded chip with an icon and a label, used for the composer's asset tabs. */
@Composable
fun RemixToolChip(
    label: String,
    icon: TabIconType,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes before the background so the white fill takes the rounded shape. Clickable
    // comes before padding, so the whole 36 dp chip is the tap target and not just the area inside
    // the padding.
    Row(
        modifier = modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(AppColors.white)
            .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and label are spaced 4 dp apart and centered as a pair. Because the label is
        // limited to one line, a long title cannot make the chip taller.
        CatnipIcon(type = icon, modifier = Modifier.size(16.dp), tint = AppColors.textPrimary)
        Text(label, color = AppColors.textPrimary, style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }
}

/** First cell of an asset grid: opens the make screen for an image or a video. */
@Composable
fun MakeEntryTile(
    isVideo: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is read here because the label is resolved through AppStrings when the tile
    // composes.
    val context = LocalContext.current
    // The clip is applied before both the background and clickable, so the fill and the touch
    // ripple stay inside the 12 dp corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.backgroundSubtle)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CatnipIcon(type = TabIconType.Effects, modifier = Modifier.size(24.dp), tint = AppColors.textPrimary)
        // isVideo picks the label, either the make-video string or the make-image string.
        Text(
            if (isVideo) AppStrings.Game.makeVideo.get(context) else AppStrings.Game.makeImage.get(context),
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * The user's own images or videos as a grid: a tap puts the asset into the editor, a long press
 * opens the list editor at it. The first cell opens the make screen.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CreateUploadPanelContent(
    editorState: RichTextEditorState,
    onMakeInCatnip: () -> Unit,
    onDone: (RichContentBlock) -> Unit,
    isVideo: Boolean,
) {
    // Keying on isVideo makes a fresh view model when the panel switches between images and
    // videos. A new view model then also restarts the load effect below.
    val viewModel = remember(isVideo) { AppRuntimeGraph.createAssetsViewModel() }
    val stateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val state by stateDelegate
    // The effect runs once for each view model instance and always loads as a refresh, so the list
    // starts from the beginning for the asset type that matches isVideo.
    LaunchedEffect(viewModel) {
        viewModel.loadAssets(if (isVideo) UserAssetType.Video else UserAssetType.Photo, isRefresh = true)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The make cell is always first and has its own key, so it never takes the place of an
        // asset cell.
        item(key = "make") {
            EntryTileCell(isVideo = isVideo, onMake = onMakeInCatnip)
        }
        // Cells are keyed by assetId so Compose keeps each cell's state when the list changes.
        // Lazy grids reject duplicate keys, so assetIds must be unique and must not equal "make".
        items(state.assets.size, key = { state.assets[it].assetId }) { index ->
            val asset = state.assets[index]
            // The long-press handler is remembered per index, so it is rebuilt only when the
            // index, the editor state, the view model or isVideo changes.
            val openList = remember(isVideo, editorState, index, viewModel) {
                OpenBlockListEditor(isVideo, editorState, index, stateDelegate, viewModel)
            }
            Box(
                modifier = Modifier
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppColors.backgroundSubtle)
                    .combinedClickable(
                        onClick = {
                            AppRuntimeGraph.reportAssetUsage(listOf(asset.assetId))
                            onDone(asset.toRichContentBlock())
                        },
                        onLongClick = openList,
                    ),
            ) {
                // The preview fills the square cell and has no content description.
                RemoteRasterImage(asset.previewImageUrl, null, Modifier.fillMaxSize())
            }
        }
    }
}
