/*
 * Fills a lazy grid by passing the receiving LazyGridScope, as the last argument, to
 * buildRemixNowGrid. The picker state, items list, camera and submitting flags and the remix
 * editing state are passed along with it. Because it is a LazyGridScope-to-Unit function, it can
 * serve as a grid content block.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class RemixOverlaysLambda35(
    private val picker: GalleryPickerState,
    private val items: List<*>,
    private val showCamera: MutableState<*>,
    private val submitting: MutableState<*>,
    private val assets: List<*>,
    private val context: Context,
    private val replacements: SnapshotStateList<*>,
    private val editedAssetId: SnapshotStateMap<*, *>,
    private val editedUrl: SnapshotStateMap<*, *>,
    private val selectedSlot: MutableState<*>,
) : Function1<LazyGridScope, Unit> {
    override fun invoke(p0: LazyGridScope) = buildRemixNowGrid(picker, items, showCamera, submitting, assets, context, replacements, editedAssetId, editedUrl, selectedSlot, p0)
}
