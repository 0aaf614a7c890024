/*
 * Renders one square meme tile for a grid index, wiring selection and a delete flow that runs
 * through the shared deleteForId state. Every tile reads the same state, and a tile shows delete
 * confirmation only when the pending id taken from it equals its own asset id.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class CommentMemeStripGridItem(
    private val items: List<UserAsset>,
    private val effectiveTab: CommentMemeTab,
    private val onDeleteMeme: ((UserAsset) -> Unit)?,
    private val onMemeSelected: (UserAsset) -> Unit,
    private val deleteForId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val asset = items[index]
        // Deleting is only offered for the user's own memes that have an id
        val canDelete =
            effectiveTab == CommentMemeTab.Mine &&
                onDeleteMeme != null &&
                asset.assetId.isNotBlank()
        // Null when deleting isn't allowed, so the tile gets no delete click handler; remembered
        // per asset so the handler object stays the same across recompositions.
        val requestDelete =
            if (canDelete) {
                remember(asset) { CommentMemeDeleteRequest(asset, deleteForId) }
            } else {
                null
            }
        // True only for the tile whose asset id matches the pending id read from the shared state.
        val confirmingDelete = pendingDeleteId(deleteForId) == asset.assetId
        CommentMemeTile(
            asset = asset,
            onSelect =
                remember(onMemeSelected, asset) {
                    CommentMemeSelect(onMemeSelected, asset)
                },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
            onDeleteClick = requestDelete,
            isConfirmingDelete = confirmingDelete,
            onConfirmDelete =
                remember(onDeleteMeme, asset) {
                    // Remembered by handler and asset, so a new confirm object is built only when
                    // either changes.
                    CommentMemeDelete(onDeleteMeme, asset, deleteForId)
                },
            onCancelDelete = remember { ClearDeleteTarget(deleteForId) },
        )
    }
}
