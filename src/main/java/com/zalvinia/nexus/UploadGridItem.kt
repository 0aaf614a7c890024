/*
 * Renders one upload-grid tile for items[index], showing its number in the selection and wiring
 * tap and double-tap handlers. The selection list is shared through selectedIdsDelegate, so a
 * toggle on one tile renumbers the others when they recompose. Double-tap builds an
 * OpenBlockListEditor, which reads the assets state only when the tap happens.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.presentation.AssetsUiState
import com.zalvinia.nexus.assets.presentation.AssetsViewModel

@Composable
private fun UploadGridItem(
    items: List<UserAsset>,
    index: Int,
    isVideo: Boolean,
    stateDelegate: State<AssetsUiState>,
    editorState: RichTextEditorState,
    viewModel: AssetsViewModel,
    selectedIdsDelegate: MutableState<List<String>>,
) {
    val asset = items[index]
    val selectedIds by selectedIdsDelegate
                                // selectionOrder is the asset's 1-based position in selectedIds,
                                // or null when it is not selected. For example, ids [b, a] give
                                // asset a the number 2.
                                val selectionOrder = selectedIds.indexOf(asset.assetId)
                                    .takeIf { it >= 0 }
                                    ?.plus(1)
                                // Each handler is remembered with the values it captures as keys,
                                // so a tile reuses the same instance until one of those values
                                // changes.
                                UploadAssetTile(
                                    asset = asset,
                                    selectionOrder = selectionOrder,
                                    onToggle = remember(asset) {
                                        ToggleAssetSelection(asset, selectedIdsDelegate)
                                    },
                                    onDoubleTap = remember(isVideo, stateDelegate, editorState, index, viewModel) {
                                        OpenBlockListEditor(
                                            isVideo,
                                            editorState,
                                            index,
                                            stateDelegate,
                                            viewModel,
                                        )
                                    },
                                )
}
