/*
 * Binds one gallery media item to the remix editing state (replacements list, the two Int-keyed
 * edit maps and the selected slot). Calling it runs fillSelected on that state, passing the
 * media's uri and isVideo flag last. Each instance is tied to a single media item.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset

private class RemixNowSelectAction(
    private val media: GalleryMedia,
    private val assets: List<FeedRemixAsset>,
    private val context: Context,
    private val replacements: SnapshotStateList<Uri>,
    private val editedAssetId: SnapshotStateMap<Int, String?>,
    private val editedUrl: SnapshotStateMap<Int, String?>,
    private val selectedSlot: MutableState<Int?>,
) : Function0<Unit> {
    /**
     * Takes no arguments; all input comes from the values captured at construction.
     */
    override fun invoke() {
        fillSelected(
            assets,
            context,
            replacements,
            editedAssetId,
            editedUrl,
            selectedSlot,
            media.uri,
            media.isVideo,
        )
    }
}
