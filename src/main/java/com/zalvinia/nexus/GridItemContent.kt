/*
 * Renders one gallery grid cell for an index: the item's URI string is matched against the picked
 * entries' keys to find its selection position. That position is passed to the cell as a 1-based
 * number and used to build its click action.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class GridItemContent(
    private val items: List<Any?>,
    private val maxSelection: Int,
    private val pickedState: MutableState<List<GalleryPickedEntry>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val items = items
        val maxSelection = maxSelection
        val pickedState = pickedState
        // Every item reached here must be a GalleryMedia, otherwise the cast throws
        // ClassCastException.
        val media = items[index] as GalleryMedia
        val key = media.uri.toString()
        val indexInList =
            pickedEntries(pickedState).indexOfFirst { it.key == key }
        // An item that is third in the picked list has index 2 and shows 3; an item that is not
        // picked has index -1 and shows no number.
        val selectionNumber =
            if (indexInList >= 0) indexInList + 1 else null
        // The action is rebuilt only when the position, media or limit changes; the picked state
        // is not a key.
        val onItemClick =
            remember(indexInList, media, maxSelection) {
                GalleryCellClickAction(
                    indexInList = indexInList,
                    maxSelection = maxSelection,
                    media = media,
                    pickedState = pickedState,
                )
            }
        GalleryCell(
            media = media,
            selectionNumber = selectionNumber,
            onItemClick = onItemClick,
        )
    }
}
