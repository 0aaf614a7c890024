/*
 * Builds the picker's action bar from the current picked entries and connects its callbacks to
 * shared state. Both confirm actions pass the picked entries to the optional confirm callback:
 * crop passes true and original passes false. Remove rewrites the picked state, and preview writes
 * an index into the preview state.
 */
package com.zalvinia.nexus

import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class PickerActionsContent(
    private val onCreateConfirm: ((List<GalleryPickedEntry>, Boolean) -> Unit)?,
    private val selected: List<Uri>,
    private val picked: MutableState<List<GalleryPickedEntry>>,
    private val previewIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val picked = picked
        val previewIndex = previewIndex
        val list = pickedEntries(picked)
        // Entries are read when the action runs rather than captured, so the latest picks are
        // sent. Nothing happens if the list is empty or no callback was given.
        val onConfirmTrue =
            remember(onCreateConfirm) {
                {
                    if (pickedEntries(picked).isNotEmpty() && onCreateConfirm != null)
                        onCreateConfirm.invoke(pickedEntries(picked), true)
                }
            }
        val onConfirmFalse =
            remember(onCreateConfirm) {
                {
                    if (pickedEntries(picked).isNotEmpty() && onCreateConfirm != null)
                        onCreateConfirm.invoke(pickedEntries(picked), false)
                }
            }
        // Removal goes by key, not by position, so every entry that shares the clicked entry's key
        // is dropped; an index out of range does nothing.
        val onRemove =
            remember {
                { i: Int ->
                    val origEntry = pickedEntries(picked).getOrNull(i)
                    if (origEntry != null) {
                        setPickedEntries(
                            picked,
                            pickedEntries(picked).filter { it.key != origEntry.key },
                        )
                    }
                }
            }
        // Only local entries can be previewed; their position is looked up in the selected URIs.
        val onPreview =
            remember(selected) {
                { i: Int ->
                    val local = pickedEntries(picked).getOrNull(i) as? GalleryPickedEntry.Local
                    if (local != null) {
                        // A URI missing from selected gives -1, which sets the preview index to
                        // null; a URI found at position 4 sets it to 4.
                        val idx = selected.indexOf(local.uri)
                        setPreviewIndex(previewIndex, if (idx >= 0) idx else null)
                    }
                }
            }
        CreatePickerActionsBar(
            pickedItems = list,
            onConfirmCrop = onConfirmTrue,
            onConfirmOriginal = onConfirmFalse,
            onRemove = onRemove,
            onPreviewItem = onPreview,
        )
    }
}
