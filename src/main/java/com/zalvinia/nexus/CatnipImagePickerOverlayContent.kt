/*
 * Composes a full-screen media picker that switches between a camera capture overlay and a page
 * with a header, an optional device/assets segment, and one of three bodies: an assets grid, a
 * photo-access prompt, or a three-column device gallery grid. The selection lives in
 * pickedDelegate as an ordered list of local URIs and remote assets. Every toggle, camera capture
 * and button reads that list and replaces it, and a cell's badge number is its 1-based place in
 * the list. Other MutableState holders owned by the caller decide whether the camera, the assets
 * tab, the priming dialog and the preview overlay are shown. Floating bars at the bottom depend on
 * showCreateActions, permission state and whether anything is picked.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType

/** Content of the Catnip image picker overlay: camera capture, device gallery or assets grid, plus floating bars. */
internal class CatnipImagePickerOverlayContent(
    private val state: GalleryPickerState,
    private val onCancel: () -> Unit,
    private val imagesOnly: Boolean,
    private val videosOnly: Boolean,
    private val maxSelection: Int,
    private val showAssetsSegment: Boolean,
    private val pageBg: Color,
    private val showPickerCameraDelegate: MutableState<Boolean>,
    private val pickedDelegate: MutableState<List<GalleryPickedEntry>>,
    private val onAssetsSegmentDelegate: MutableState<Boolean>,
    private val showCreateActions: Boolean,
    private val selectedAssets: List<UserAsset>,
    private val onPickAssets: (List<UserAsset>) -> Unit,
    private val selected: List<Uri>,
    private val onDone: (List<Uri>) -> Unit,
    private val context: Context,
    private val primingDismissedDelegate: MutableState<Boolean>,
    private val onCreateConfirm: (List<GalleryPickedEntry>, Boolean) -> Unit,
    private val previewIndexDelegate: MutableState<Int?>,
) {
    /**
     * The class is called like a function, so the caller builds it with its state holders and
     * invokes it inside composition. Reads of the .value of each holder here make this composable
     * recompose when the caller or a click writes a new value.
     */
    @Composable
    operator fun invoke() {
        // Disabled while the camera overlay is up, so this handler does nothing then. Otherwise a
        // back press first collapses an open album list and only cancels the picker on a second
        // press.
        BackHandler(enabled = !showPickerCameraDelegate.value) {
            if (state.albumsExpanded) {
                state.albumsExpanded = false
            } else {
                onCancel()
            }
        }
        // The camera replaces the whole page rather than stacking on it, so the grid and bars are
        // not composed while capturing.
        if (showPickerCameraDelegate.value) {
            // Photo capture is allowed unless videosOnly, and video capture unless imagesOnly;
            // with neither flag set both are allowed.
            CatnipCameraCaptureOverlay(
                allowPhoto = videosOnly.not(),
                allowVideo = imagesOnly.not(),
                onClose = {
                    showPickerCameraDelegate.value = false
                },
                onCaptured = { uri, isVideo ->
                    showPickerCameraDelegate.value = false
                    state.addCaptured(uri, isVideo)
                    val merged =
                        (listOf(GalleryPickedEntry.Local(uri)) + pickedDelegate.value)
                            .distinctBy { it.key }
                            .take(
                                maxSelection,
                            )
                    pickedDelegate.value = merged
                },
            )
        } else {
            // The segment flag only counts when the segment is shown, so a leftover true value
            // cannot open the assets tab when showAssetsSegment is false.
            val onAssetsTab = showAssetsSegment && onAssetsSegmentDelegate.value
            // Read once per composition; the grid items and the empty hint below both use this
            // same list.
            val shown = state.shown
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(pageBg),
            ) {
                // Header, optional tab row and content stack vertically; the floating bars and
                // overlays are siblings of this Column inside the Box so they can sit on top of
                // it.
                Column(
                    modifier = Modifier.fillMaxSize().statusBarsPaddingCompat(),
                ) {
                    // --- Header ---
                    val headerExtra: (@Composable () -> Unit)? =
                        if (showAssetsSegment) {
                            {
                                // Only built when showAssetsSegment is true; tapping a side just
                                // flips the shared flag, which recomposes into the other content
                                // branch.
                                AssetsSegmentedControl(
                                    assetsSelected = onAssetsSegmentDelegate.value,
                                    onDeviceSelected = {
                                        onAssetsSegmentDelegate.value = false
                                    },
                                    onAssetsSelected = {
                                        onAssetsSegmentDelegate.value = true
                                    },
                                    modifier = Modifier,
                                )
                            }
                        } else {
                            // A null slot tells the header there is no segment to draw.
                            null
                        }
                    GalleryPickerHeader(
                        state = state,
                        onCancel = onCancel,
                        headerExtra = headerExtra,
                        actionSlot = {
                            if (!showCreateActions) {
                                // The Done button appears only outside create mode. Its total adds
                                // assets the caller already chose to everything picked here, so it
                                // stays enabled even when pickedDelegate is empty but
                                // selectedAssets is not; with 0 and 0 it is disabled.
                                val entries = pickedDelegate.value
                                val total = selectedAssets.size + entries.size
                                // Splits the picked list by kind: remote entries join
                                // selectedAssets in onPickAssets, which runs first, then local
                                // URIs go to onDone.
                                Button(
                                    onClick = {
                                        onPickAssets(
                                            selectedAssets +
                                                entries.filterIsInstance<GalleryPickedEntry.Remote>().map { it.asset },
                                        )
                                        onDone(entries.filterIsInstance<GalleryPickedEntry.Local>().map { it.uri })
                                    },
                                    shape = RoundedCornerShape(999.dp),
                                    enabled = total > 0,
                                ) {
                                    // Weight 600 is semibold.
                                    Text(
                                        fontWeight = FontWeight(600),
                                        text = "Done",
                                    )
                                }
                            }
                        },
                    )

                    // --- Tab row ---
                    if (!showAssetsSegment && !imagesOnly) {
                        // Shown only on the device-only layout and not when images are the only
                        // allowed type.
                        GalleryTabRow(
                            selected = state.selectedTab,
                            onSelect = { state.selectedTab = it },
                        )
                    }

                    // --- Content area ---
                    if (onAssetsTab) {
                        // Limits the assets grid to AI images, AI videos or both, following the
                        // same imagesOnly/videosOnly flags as the camera; imagesOnly wins if both
                        // are set.
                        val assetsPickTypes =
                            when {
                                imagesOnly -> listOf(UserAssetType.AiImage)
                                videosOnly -> listOf(UserAssetType.AiVideo)
                                else -> listOf(UserAssetType.AiImage, UserAssetType.AiVideo)
                            }
                        // Assets share the same picked list and cap as device media. For example,
                        // with maxSelection 5 and three local photos picked, only two more assets
                        // can be added.
                        AssetsPickerGrid(
                            modifier = Modifier.fillMaxSize(),
                            pickTypes = assetsPickTypes,
                            selectedAssets = selectedAssets,
                            maxSelection = maxSelection,
                            onAssetToggle = { a ->
                                val cur = pickedDelegate.value
                                if (cur.any { it.key == a.assetId }) {
                                    // A second tap on a picked asset removes every entry whose key
                                    // equals its assetId.
                                    pickedDelegate.value =
                                        pickedDelegate.value.filterNot {
                                            it.key == a.assetId
                                        }
                                } else if (cur.size < maxSelection) {
                                    // At the cap a tap on an unpicked asset does nothing. New
                                    // assets go to the end, so their number follows the ones
                                    // already picked.
                                    pickedDelegate.value =
                                        pickedDelegate.value +
                                            GalleryPickedEntry.Remote(a)
                                }
                            },
                            positionForAsset = { a ->
                                pickedDelegate.value
                                    .indexOfFirst { it.key == a.assetId }
                                    .takeIf { it >= 0 }
                                    ?.let { it + 1 }
                            },
                        )
                    } else if (!state.hasPermission) {
                        // Without permission the content area is left empty. The priming dialog is
                        // composed on top until the user dismisses it, after which the floating
                        // access banner takes over.
                        Box(modifier = Modifier.fillMaxSize())
                        if (!primingDismissedDelegate.value) {
                            // Enabling access only calls state.requestAccess; the grid appears
                            // once state.hasPermission turns true and this recomposes.
                            PhotoAccessPrimingDialog(
                                onDismiss = { primingDismissedDelegate.value = true },
                                onEnablePhotoAccess = { state.requestAccess() },
                            )
                        }
                    } else {
                        // The camera tile is offered on every tab except GIFs.
                        val showCameraTile = state.selectedTab != GalleryTab.Gif
                        // Three fixed columns with 2dp outer padding and 2dp gaps both ways.
                        val cells: GridCells = GridCells.Fixed(3)
                        val contentPadding: PaddingValues = PaddingValues(2.dp)
                        val horizontalArrangement =
                            Arrangement.spacedBy(
                                2.dp,
                            )
                        val verticalArrangement =
                            Arrangement.spacedBy(
                                2.dp,
                            )
                        // The Box lets the empty hint be drawn over the grid in the same area.
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The camera tile, when present, is the first cell, so media start in
                            // the second cell of the first row.
                            LazyVerticalGrid(
                                columns = cells,
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = contentPadding,
                                verticalArrangement = verticalArrangement,
                                horizontalArrangement = horizontalArrangement,
                            ) {
                                // The tile has a fixed key distinct from the URI keys, so it keeps
                                // its place when the media list changes.
                                if (showCameraTile) {
                                    item(key = "camera") {
                                        // remember keeps one instance for this item across
                                        // recompositions; it is then invoked with the grid item
                                        // scope.
                                        remember { GalleryPickerCameraItem(showPickerCameraDelegate) }(this)
                                    }
                                }
                                // Keys are URI strings, so each URI in shown must be unique
                                // because lazy grid keys cannot repeat.
                                items(
                                    items = shown,
                                    key = { media: GalleryMedia -> media.uri.toString() },
                                ) { media ->
                                    val entries = pickedDelegate.value
                                    // Position in the whole picked list, including remote entries.
                                    // For example, with [asset, photoA], photoA is at index 1 and
                                    // shows badge 2.
                                    val position =
                                        entries.indexOfFirst {
                                            it is GalleryPickedEntry.Local && it.uri == media.uri
                                        }
                                    // The toggle uses the entries and position captured in this
                                    // composition; each change writes a new list, which recomposes
                                    // every cell with fresh numbers.
                                    GalleryMediaCell(
                                        uri = media.uri,
                                        isVideo = media.isVideo,
                                        selectionNumber = if (position >= 0) position + 1 else null,
                                        onToggle = {
                                            if (position >= 0) {
                                                // Removing an entry shifts later entries down, so
                                                // their badges renumber. For example, with [A, B,
                                                // C], removing A makes B show 1 and C show 2.
                                                pickedDelegate.value =
                                                    entries.filterNot {
                                                        it is GalleryPickedEntry.Local && it.uri == media.uri
                                                    }
                                            } else if (entries.size < maxSelection) {
                                                // Appended, so selection order is the order of taps;
                                                // at maxSelection further taps on unpicked cells are
                                                // ignored.
                                                pickedDelegate.value = entries + GalleryPickedEntry.Local(media.uri)
                                            }
                                        },
                                        modifier =
                                            Modifier
                                                .fillMaxWidth()
                                                .aspectRatio(1.0f),
                                    )
                                }
                            }
                            // The camera tile, if shown, still remains in the grid beneath the
                            // hint.
                            if (shown.isEmpty()) {
                                GalleryEmptyHint(state = state)
                            }
                        }
                    }
                }

                // --- Manage bar + create action pill (floating) ---
                val showAccessBanner =
                    !state.hasPermission && primingDismissedDelegate.value && !onAssetsTab
                // The manage bar is only for partial library access in create mode on the device
                // tab, and it yields to the access banner.
                val showManageBar =
                    showCreateActions && !onAssetsTab && !showAccessBanner &&
                        state.access == GalleryAccess.PARTIAL
                // The pill needs create mode, no access banner and at least one picked entry. It
                // is not tied to the current tab, so picks made on the assets tab also show it.
                val showPill =
                    showCreateActions && !showAccessBanner &&
                        pickedDelegate.value.isNotEmpty()
                AnimatedVisibility(
                    visible = showPill,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    enter = slideInVertically(tween(300)) { it } + fadeIn(tween(300)),
                    exit = slideOutVertically(tween(300)) { it } + fadeOut(tween(300)),
                ) {
                    // Captured at composition so Continue passes exactly the list its label
                    // counts.
                    val entries = pickedDelegate.value
                    Row(
                        modifier = Modifier.navigationBarsPadding().padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Preview depends on the caller's selected list, not on pickedDelegate,
                        // and opens at index 0 of that list.
                        if (selected.isNotEmpty()) {
                            // Setting the index composes the preview overlay at the end of this
                            // Box.
                            TextButton(onClick = { previewIndexDelegate.value = 0 }) {
                                Text(text = "Preview")
                            }
                        }
                        // The false argument is the second parameter of onCreateConfirm; this pill
                        // never passes true.
                        Button(
                            onClick = { onCreateConfirm(entries, false) },
                            shape = RoundedCornerShape(999.dp),
                        ) {
                            // The count includes both local and remote entries.
                            Text(text = "Continue (${entries.size})")
                        }
                    }
                }
                // When the manage bar and the pill are both showing, the banner is lifted 148dp so
                // it sits above the pill instead of under it. showManageBar already implies create
                // mode and no access banner, so a non-empty pick here always means the pill is
                // visible.
                val manageBarPadding by animateDpAsState(
                    targetValue = if (showManageBar && pickedDelegate.value.isNotEmpty()) 148.dp else 12.dp,
                    animationSpec = tween(300),
                    label = "manageBarBottomPadding",
                )
                // Only one of the two states can be true at once, because showManageBar requires
                // showAccessBanner to be false; the message, label and action all follow
                // showManageBar.
                if (showAccessBanner || showManageBar) {
                    // Picks one of the two state function properties and then calls it:
                    // manageAccess for the partial-access bar, requestAccess for the
                    // missing-permission banner.
                    CreateManageBanner(
                        onManage = { (if (showManageBar) state.manageAccess else state.requestAccess)() },
                        modifier =
                            Modifier
                                .align(Alignment.BottomCenter)
                                .navigationBarsPadding()
                                .padding(
                                    horizontal = 16.dp,
                                ).padding(
                                    bottom = manageBarPadding,
                                ),
                        message = if (showManageBar) {
                            "You've given Catnip access to a number of photos."
                        } else {
                            "Allow Catnip to share photos from your library."
                        },
                        actionLabel = if (showManageBar) "Manage" else "Turn it on",
                    )
                }

                // --- Album dropdown overlay ---
                GalleryPickerAlbumMenu(state = state)

                // --- Photo preview overlay ---
                previewIndexDelegate.value?.let { startIndex ->
                    SelectedPhotosPreviewOverlay(
                        items = selected,
                        initialIndex = startIndex,
                        onDone = {
                            previewIndexDelegate.value = null
                        },
                    )
                }
            }
        }
    }
}

/** The grid's first cell: a camera button that calls [onClick]. */
@Composable
internal fun GalleryCameraCell(onClick: () -> Unit) {
    // The outer square fills its grid cell, and only the inner 40dp button takes clicks, so taps
    // on the gray area around it do nothing.
    Box(
        modifier =
            Modifier
                .aspectRatio(1.0f)
                .background(Color.Gray),
        contentAlignment = Alignment.Center,
    ) {
        // Clipping to a 20dp corner radius on a 40dp box gives a circle; clip comes before
        // background and clickable, so both the fill and the touch ripple follow the circle.
        Box(
            modifier =
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The content description lets screen readers announce the button as Camera.
            Icon(
                imageVector = CameraSolid24,
                modifier = Modifier,
                tint = CatnipRecordAccent,
                contentDescription = "Camera",
            )
        }
    }
}
