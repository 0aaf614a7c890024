/*
 * Shows a modal bottom sheet for adding inline images by camera, the photo picker, a make-image
 * panel or a grid of recently used AI images, and sends every route through one deliver callback
 * that forwards a non-empty list and then dismisses. UploadImagePanelSheet owns the picker and
 * camera launchers and two flags. While either flag is set, it renders nothing, so the external
 * flow has the screen to itself. UploadImagePanelBody loads recent assets from a view model, keeps
 * a multi-selection of asset ids and passes the chosen images up through the same callback.
 * UploadMakeImageTile is the first grid cell and opens the make-image panel.
 */
package com.zalvinia.nexus

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Bottom-sheet panel with camera and photos actions, a make-image tile and recent images, plus the
 * shared image picker / camera flows so users can upload inline images.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun UploadImagePanelSheet(
    onDismiss: () -> Unit,
    maxCount: Int = 9,
    onPicked: (List<RichContentBlock.Image>) -> Unit,
) {
    // Used only for the error toasts raised by the picker and camera callbacks.
    val context = androidx.compose.ui.platform.LocalContext.current
    // While either flag is true, the sheet is not composed (see the early return below), so the
    // picker or camera overlay shows on its own.
    var pickerPresented by remember { mutableStateOf(false) }
    var cameraPresented by remember { mutableStateOf(false) }
    // Hands a non-empty result to the caller and closes the panel.
    val deliver: (List<RichContentBlock.Image>) -> Unit = remember(onPicked, onDismiss) {
        { blocks ->
            if (blocks.isNotEmpty()) {
                onPicked(blocks)
                onDismiss()
            }
        }
    }
    // Collects images from onAdded during one multi-select picker session and is flushed when the
    // picker closes. For example, three onAdded calls followed by closing deliver all three images
    // and dismiss the panel.
    val pendingSelection = remember { mutableStateListOf<RichContentBlock.Image>() }

    // maxSelectionCount caps a session at maxCount, which is 9 by default.
    val imagePicker = rememberImageAssetPicker(
        allowsSelection = true,
        allowsMultipleSelection = true,
        maxSelectionCount = maxCount,
        onFinished = { visible ->
            if (visible) return@rememberImageAssetPicker
            if (pendingSelection.isNotEmpty()) {
                // toList hands the caller a snapshot, so the delivered list does not follow later
                // changes to the state list.
                deliver(pendingSelection.toList())
            } else {
                // With nothing added, only the flag is cleared so the sheet comes back. With
                // images added, deliver dismisses the whole panel instead.
                pickerPresented = false
            }
        },
        onError = { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        },
        onSelectionChanged = {
            pendingSelection.clear()
        },
        onAssetSelected = { asset ->
            (asset.toRichContentBlock() as? RichContentBlock.Image)?.let {
                // An asset picked directly is delivered on its own at once. A block that is not an
                // image is dropped by the safe cast.
                deliver(listOf(it))
            }
        },
        useDeleteIcon = true,
        onUsed = {
            pickerPresented = false
        },
        onAdded = { asset ->
            (asset.toRichContentBlock() as? RichContentBlock.Image)?.let {
                // Only blocks that convert to an image are queued. Other asset kinds are skipped
                // silently.
                pendingSelection.add(it)
            }
        },
    )

    // An error or a finished capture both clear the flag so the sheet reappears. A captured image
    // is delivered and closes the panel.
    val cameraCapture = rememberCameraAssetCapture(
        onError = { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            cameraPresented = false
        },
        onFinished = {
            cameraPresented = false
        },
        onAssetSelected = { asset ->
            (asset.toRichContentBlock() as? RichContentBlock.Image)?.let {
                deliver(listOf(it))
            }
        },
    )

    // Every remember call above runs before this return, so the launchers, the flags and the
    // pending list survive while the sheet is hidden.
    if (cameraPresented || pickerPresented) {
        // Hand off to the dedicated picker overlay; keep the panel parked until it closes.
        return
    }

    // Skipping the partial state makes the sheet open fully expanded.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = AppColors.white,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // This state is remembered inside the sheet content, so it goes back to false whenever the
        // sheet leaves composition, for example while the picker is shown.
        var makePresented by remember { mutableStateOf(false) }
        // The body and the make panel share one fixed height, so switching between them does not
        // resize the sheet.
        Box(modifier = Modifier.fillMaxWidth().height(283.dp)) {
            if (makePresented) {
                MakeAssetPanelContent(
                    initialMode = MakeAssetMode.Image,
                    onCloseRequested = { makePresented = false },
                    onInsert = { block ->
                        (block as? RichContentBlock.Image)?.let {
                            deliver(listOf(it))
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // Camera and Photos set their flag before launching, so the next recomposition
                // hides the sheet behind the external flow.
                UploadImagePanelBody(
                    onMake = { makePresented = true },
                    onCamera = {
                        cameraPresented = true
                        cameraCapture(com.zalvinia.nexus.assets.domain.model.UserAssetType.Photo)
                    },
                    onPhotos = {
                        pickerPresented = true
                        imagePicker(com.zalvinia.nexus.assets.domain.model.UserAssetType.Photo)
                    },
                    onPicked = deliver,
                )
            }
        }
    }
}

/**
 * Lists camera and photos chips above a four-column grid. The grid holds the make tile followed by
 * recent AI images that can be multi-selected and then added with a floating button.
 */
@Composable
private fun UploadImagePanelBody(
    onMake: () -> Unit,
    onCamera: () -> Unit,
    onPhotos: () -> Unit,
    onPicked: (List<RichContentBlock.Image>) -> Unit,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // The view model is created once per composition of this body and is created again if the body
    // leaves composition.
    val assetsViewModel = remember { AppRuntimeGraph.createAssetsViewModel() }
    val state by assetsViewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so the refresh load of recently used AI images runs once for each
    // instance.
    LaunchedEffect(assetsViewModel) {
        assetsViewModel.loadAssets(
            type = com.zalvinia.nexus.assets.domain.model.UserAssetType.AiImage,
            isRefresh = true,
            scene = com.zalvinia.nexus.assets.domain.model.UserAssetScene.RecentUsedAssets,
        )
    }

    // An ordered list, so images are delivered in the order they were tapped.
    val selectedIds = remember { androidx.compose.runtime.mutableStateOf<List<String>>(emptyList()) }

    // Drops ids that are no longer in the asset list. For example, a selection of [a, b, c]
    // becomes [a, c] when b disappears from the assets.
    androidx.compose.runtime.LaunchedEffect(state.assets) {
        val ids = state.assets.map { it.assetId }.toHashSet()
        selectedIds.value = selectedIds.value.filter { ids.contains(it) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                UploadActionChip(
                    label = AppStrings.Common.camera.get(context),
                    iconType = TabIconType.CameraFill,
                    onClick = onCamera,
                    modifier = Modifier.weight(1f),
                )
                UploadActionChip(
                    label = AppStrings.Common.photos.get(context),
                    iconType = TabIconType.ImageAltFill,
                    onClick = onPhotos,
                    modifier = Modifier.weight(1f),
                )
            }
            // With a selection, the bottom padding of 92dp covers the 52dp button plus its 24dp
            // bottom margin and a 16dp gap, so the last row is not hidden under the button.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.fillMaxSize().padding(top = 12.dp),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    top = 4.dp,
                    bottom = if (selectedIds.value.isNotEmpty()) 92.dp else 4.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The fixed key keeps the make tile first and stable across reloads. Asset ids
                // must not use this same value.
                item(key = "__make__") {
                    UploadMakeImageTile(onClick = onMake)
                }
                // Keying by assetId keeps each cell's selection tied to its asset when the list
                // changes. A lazy grid rejects duplicate keys, so asset ids must be unique.
                itemsIndexed(state.assets, key = { _, asset -> asset.assetId }) { _, asset ->
                    UploadAssetItem(
                        asset = asset,
                        isSelected = selectedIds.value.contains(asset.assetId),
                        onToggle = {
                            selectedIds.value = if (selectedIds.value.contains(asset.assetId)) {
                                // Toggling removes a selected id or appends an unselected one at
                                // the end. For example, tapping b, then d, then b gives [d].
                                selectedIds.value.filterNot { it == asset.assetId }
                            } else {
                                selectedIds.value + asset.assetId
                            }
                        },
                    )
                }
            }
        }
        // The add button exists only while at least one asset is selected.
        if (selectedIds.value.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp)
                    .height(52.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .background(AppColors.textPrimary)
                    .clickable {
                        // Ids are resolved against the current assets at click time. Missing ids
                        // and non-image blocks are dropped, and an empty result is ignored by
                        // deliver, so the panel stays open.
                        val byId = state.assets.associateBy { it.assetId }
                        val ids = selectedIds.value
                        val finished = ids.mapNotNull { id ->
                            byId[id]?.toRichContentBlock() as? RichContentBlock.Image
                        }
                        // The selection is cleared before the images are handed off, so the button
                        // hides even when deliver ignores an empty list.
                        selectedIds.value = emptyList()
                        onPicked(finished)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The label is formatted with the current selection count.
                Text(
                    text = AppStrings.Game.addPhotos.get(context, selectedIds.value.size),
                    color = AppColors.white,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Shows a dashed, rounded tile with a gradient fill, an icon and a label, and calls onClick when
 * tapped.
 */
@Composable
internal fun UploadMakeImageTile(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val shape = RoundedCornerShape(20.dp)
    // The dashed outline uses this colour, and the gradient fill uses the same hue at lower alpha.
    val strokeColor = androidx.compose.ui.graphics.Color(0xFF52FF49)
    Column(
        modifier = modifier
            .clip(shape)
            .background(
                androidx.compose.ui.graphics.Brush.verticalGradient(
                    colors = listOf(
                        androidx.compose.ui.graphics.Color(0x2652FF49),
                        androidx.compose.ui.graphics.Color(0x0A52FF49),
                    ),
                ),
            )
            .drawBehind {
                // The rectangle is inset by half the stroke width on each side, so the 1.5dp
                // stroke stays inside the clipped 20dp shape. The dash pattern is 6dp on and 4dp
                // off.
                val strokeWidth = 1.5.dp.toPx()
                val radius = 20.dp.toPx()
                drawRoundRect(
                    color = strokeColor,
                    topLeft = androidx.compose.ui.geometry.Offset(strokeWidth / 2, strokeWidth / 2),
                    size = androidx.compose.ui.geometry.Size(
                        size.width - strokeWidth,
                        size.height - strokeWidth,
                    ),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius, radius),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = strokeWidth,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
                    ),
                )
            }
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon and label are stacked and centred in the tile by the column's arrangement.
        CatnipIcon(
            type = TabIconType.Effects,
            modifier = Modifier.size(22.dp),
            tint = AppColors.textPrimary,
        )
        Text(
            text = AppStrings.Game.makeImage.get(context),
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp),
            textAlign = TextAlign.Center,
        )
    }
}
