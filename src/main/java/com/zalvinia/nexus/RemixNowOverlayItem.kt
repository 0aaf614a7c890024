/*
 * Renders a gallery grid cell for the media at an index and handles picking it for a remix slot. A
 * tap, unless a submit is in progress, finds the asset whose uri matches this media. It appends a
 * replacement built from that asset. It saves the selected slot's original asset id and URL under
 * the slot key the first time that key is seen. Then it clears the selected slot. The replacement
 * list, the two maps keyed by slot key, and the selected slot are shared state passed in by the
 * caller.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.ui.theme.AppColors

// One square gallery cell in the remix media picker grid.
private class RemixNowOverlayItem(
	private val items: List<GalleryMedia>,
	private val assets: List<GalleryMedia>,
	private val context: Context,
	private val replacements: SnapshotStateList<RemixSlotReplacement>,
	private val editedAssetId: SnapshotStateMap<String, String?>,
	private val editedUrl: SnapshotStateMap<String, String?>,
	private val submitting: MutableState<Boolean>,
	private val selectedSlot: MutableState<PresentedSlot?>,
) {
	@Composable
	operator fun invoke(scope: LazyGridItemScope, index: Int) {
			// items[index] throws if index is outside items; the tap handler matches this media's
			// uri in assets, not items.
			val media = items[index]
			val bitmap = rememberGalleryThumbnail(media.uri)
			Box(
				modifier =
					Modifier
						.aspectRatio(1f)
						.background(AppColors.backgroundSubtle)
						.clickable(enabled = !submitting.value) {
							// If no asset in assets shares this uri, nothing is appended, but the
							// slot bookkeeping and clearing below still run.
							assets.firstOrNull { it.uri == media.uri }?.let {
								// Each tap appends a new entry rather than replacing one, and the
								// cover URL is always left null.
								replacements += RemixSlotReplacement(
									assetId = it.id.toString(),
									assetUrl = galleryAssetUrl(context, it.id, it.name),
									coverUrl = null,
									isVideo = it.isVideo,
								)
							}
							// The original is saved only when the slot has a source asset and its
							// key has no saved id yet, so later picks keep the first original.
							if (selectedSlot.value?.sourceAssetId != null && editedAssetId[selectedSlot.value?.key.orEmpty()] == null) {
								editedAssetId[selectedSlot.value?.key.orEmpty()] = selectedSlot.value?.sourceAssetId
								editedUrl[selectedSlot.value?.key.orEmpty()] = selectedSlot.value?.sourceUrl
							}
							// After this, the check above fails on further taps until a slot is
							// selected again.
							selectedSlot.value = null
						},
			) {
				// With no bitmap, the cell shows only its background colour.
				if (bitmap != null) {
					Image(bitmap.asImageBitmap(), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
				}
				// Videos get a small white play badge in the bottom-end corner.
				if (media.isVideo) {
					CatnipIcon(
						TabIconType.PlayFill,
						Modifier.align(Alignment.BottomEnd).padding(4.dp).size(14.dp),
						color = AppColors.white,
					)
				}
			}
	}
}
