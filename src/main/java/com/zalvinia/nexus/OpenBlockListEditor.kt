/*
 * Double-tap handler that turns the current asset grid into rich-content blocks and opens the
 * editor's list editor at a given position. It reads AssetsUiState through the State delegate only
 * when invoked, so it uses the assets loaded at tap time. Video grids open the video list editor
 * with video blocks. Other grids open the image list editor with image blocks and a delete
 * callback bound to the view model.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.zalvinia.nexus.assets.presentation.AssetsUiState
import com.zalvinia.nexus.assets.presentation.AssetsViewModel

internal class OpenBlockListEditor(
    private val isVideo: Boolean,
    private val editorState: RichTextEditorState,
    private val index: Int,
    private val stateDelegate: State<AssetsUiState>,
    private val viewModel: AssetsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        // Reading the delegate here, not at construction, picks up assets loaded after this
        // handler was remembered.
        val state by stateDelegate
        if (isVideo) {
                            val gridAssets = state.assets
                            // A thumbnail is kept only when the preview URL is non-blank and
                            // differs from the video URL. For example, a preview equal to assetUrl
                            // gives a null thumbnail.
                            val blocks =
                                gridAssets.map { asset ->
                                    RichContentBlock.Video(
                                        url = asset.assetUrl,
                                        id = asset.assetId,
                                        thumbnailUrl = asset.previewImageUrl
                                            .takeIf { it.isNotBlank() && it != asset.assetUrl },
                                        generationPrompt = asset.generationPrompt,
                                        referenceAssets = GenerationPromptClipboard
                                            .refsFromAsset(asset),
                                    )
                                }
                            // An empty grid opens nothing. blocks has one entry per asset in
                            // state.assets order, so index is applied in that order.
                            if (blocks.isNotEmpty()) {
                                editorState.openVideoListEditor(blocks, index)
                            }
                        } else {
                            val gridAssets = state.assets
                            val blocks =
                                gridAssets.map { asset ->
                                    RichContentBlock.Image(
                                        url = asset.assetUrl,
                                        id = asset.assetId,
                                        generationPrompt = asset.generationPrompt,
                                        referenceAssets = GenerationPromptClipboard
                                            .refsFromAsset(asset),
                                    )
                                }
                            if (blocks.isNotEmpty()) {
                                // Only the image editor gets a delete callback, which removes the
                                // block's asset by id through the view model.
                                editorState.openImageListEditor(
                                    blocks,
                                    index,
                                    onDeleteBlock = DeleteImageBlock(viewModel),
                                )
                            }
                        }
    }
}
