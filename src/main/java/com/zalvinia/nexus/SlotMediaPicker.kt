/*
 * Builds a full-screen chooser whose grid comes from an assets view model's ui state, with a nav
 * bar button that opens the device picker overlay. A grid tap and a device pick both compare the
 * media kind with isVideo before anything reaches onPicked, and share one toast on a mismatch. A
 * device pick is uploaded first, and onPicked gets the uploaded asset. Two local flags drive the
 * rest: one shows the overlay, and the other swaps the grid for a loader while the upload runs.
 */
package com.zalvinia.nexus

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * Fills one template or remix slot: from the user's assets of the slot's kind, or from the phone
 * (gallery or camera through the image picker overlay, then uploaded). Media of the other kind is
 * refused with a toast naming the kind the slot wants.
 */
@Composable
fun SlotMediaPicker(
    isVideo: Boolean,
    onPicked: (UserAsset) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on isVideo, so a change of slot kind builds a fresh view model instead of reusing a
    // list of the other kind.
    val viewModel = remember(isVideo) { AppRuntimeGraph.createAssetsViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var devicePickerOpen by remember { mutableStateOf(false) }
    var uploading by remember { mutableStateOf(false) }
    // The toast reuses the screen title's string, which tells the user which kind the slot takes.
    val wrongKind = {
        Toast.makeText(
            context,
            (if (isVideo) AppStrings.Game.pickVideoForSlot else AppStrings.Game.pickImageForSlot).get(context),
            Toast.LENGTH_SHORT,
        ).show()
    }
    // Grid taps pass through this check: a tile whose isVideoAsset differs from isVideo only shows
    // the toast and never reaches onPicked.
    val pick: (UserAsset) -> Unit = { asset ->
        if (asset.isVideoAsset() != isVideo) wrongKind() else onPicked(asset)
    }
    // Runs once per view model, that is on first composition and again after isVideo changes, and
    // loads the matching type as a refresh.
    LaunchedEffect(viewModel) {
        viewModel.loadAssets(if (isVideo) UserAssetType.Video else UserAssetType.Photo, isRefresh = true)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat(),
    ) {
        CatnipNavBar(
            title = (if (isVideo) AppStrings.Game.pickVideoForSlot else AppStrings.Game.pickImageForSlot).get(context),
            onClose = onDismiss,
        ) {
            CatnipNavBarTextButton(AppStrings.Common.photos.get(context), { devicePickerOpen = true })
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // && binds tighter than ||, so the loader shows during any upload, or while
                // loading with no assets yet; a reload over a non-empty list keeps the grid
                // visible.
                uploading || state.isLoading && state.assets.isEmpty() ->
                    CatnipLoader(modifier = Modifier.align(Alignment.Center))
                state.assets.isEmpty() -> Text(
                    AppStrings.Game.nothingHereYet.get(context),
                    modifier = Modifier.align(Alignment.Center),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Asset ids are the lazy grid keys, so they must be unique within the list;
                    // stable keys keep each tile with its asset across reloads.
                    items(state.assets, key = { it.assetId }) { asset ->
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(AppColors.backgroundSubtle)
                                .clickable { pick(asset) },
                        ) {
                            RemoteRasterImage(asset.previewImageUrl, asset.assetId, Modifier.fillMaxSize())
                            // A play badge in the bottom corner marks video tiles, since an image
                            // slot refuses them.
                            if (asset.isVideoAsset()) {
                                CatnipIcon(
                                    TabIconType.PlayFill,
                                    Modifier.align(Alignment.BottomEnd).padding(4.dp).size(14.dp),
                                    tint = AppColors.white,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    if (devicePickerOpen) {
        // With maxItems 1 only the first URI matters; an empty selection, a pick or a dismissal
        // all close the overlay by clearing devicePickerOpen.
        CatnipImagePickerOverlay(
            maxItems = 1,
            onDismiss = { devicePickerOpen = false },
            onImagesSelected = { uris: List<Uri> ->
                devicePickerOpen = false
                val uri = uris.firstOrNull() ?: return@CatnipImagePickerOverlay
                val pickedVideo = context.contentResolver.getType(uri)?.startsWith("video/") == true
                if (pickedVideo != isVideo) {
                    // The kind comes from the content resolver's MIME type: a type starting with
                    // video/ counts as video, and any other type, or none, counts as an image. So
                    // an untyped URI is accepted by an image slot and refused by a video slot.
                    wrongKind()
                    return@CatnipImagePickerOverlay
                }
                uploading = true
                scope.launch {
                    // uploading was set before the launch, so the loader covers the grid while
                    // this runs; the upload type follows isVideo, which matches the file by now.
                    val result = uploadAssetFromUri(context, uri, if (isVideo) UserAssetType.Video else UserAssetType.Photo)
                    // Cleared before the result is handled, so the grid comes back whether the
                    // upload succeeded or failed; a failure only shows a toast and leaves this
                    // screen open.
                    uploading = false
                    when (result) {
                        is AppResult.Success -> onPicked(result.value)
                        is AppResult.Failure -> Toast.makeText(
                            context,
                            AppStrings.PhotoPicker.uploadFailed.get(context),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            },
            durableStagedUploadCopies = true,
        )
    }
}
