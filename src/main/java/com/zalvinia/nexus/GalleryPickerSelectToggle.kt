/*
 * Click handler that toggles one gallery item in the shared picked list, treating any non-negative
 * index as already selected.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState

internal class GalleryPickerSelectToggle(
    val index: Int,
    val maxSelection: Int,
    val item: GalleryMedia,
    val picked: MutableState<List<GalleryPickedEntry>>,
) : Function0<Unit> {
    override fun invoke() {
        // Selected items are removed; others are added unless the limit is reached.
        picked.value =
            if (index >= 0) {
                // This drops every entry whose key equals the item's URI string, duplicates
                // included.
                picked.value.filterNot { it.key == item.uri.toString() }
            } else if (picked.value.size >= maxSelection) {
                picked.value
            } else {
                picked.value + GalleryPickedEntry.Local(item.uri)
            }
    }
}
