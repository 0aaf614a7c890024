package com.zalvinia.nexus

import android.net.Uri
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The startIndex value is an index into images. onChoose replaces the default choose action and
 * onDelete, when set, offers deleting the shown image.
 */
data class ImageListEditorRequest(
    val images: List<RichContentBlock.Image>,
    val startIndex: Int,
    val onChoose: ((RichContentBlock.Image) -> Unit)? = null,
    val onDelete: ((RichContentBlock.Image) -> Unit)? = null,
)

/**
 * Holds the rich prompt being written. The blocks live here, so content inserted before the editor
 * view exists is shown once a view attaches.
 */
@Stable
class RichTextEditorState {
    private var view: RichTextEditText? = null
    private var content: List<RichContentBlock> = emptyList()

    var hasContent by mutableStateOf(false)
        private set
    var isFocused by mutableStateOf(false)
        private set

    /** The single image or video opened from a thumbnail in the text. */
    var editingImage by mutableStateOf<RichContentBlock.Image?>(null)
        private set
    var editingVideo by mutableStateOf<RichContentBlock.Video?>(null)
        private set
    var imageListEditor by mutableStateOf<ImageListEditorRequest?>(null)
        private set
    var videoListEditor by mutableStateOf<VideoListEditorRequest?>(null)
        private set

    fun attach(view: RichTextEditText) {
        this.view = view
        view.setBlocks(content)
        view.onBlockClick = { block ->
            when (block) {
                is RichContentBlock.Image -> editingImage = block
                is RichContentBlock.Video -> editingVideo = block
                else -> Unit
            }
        }
        view.setOnFocusChangeListener { _, focused -> isFocused = focused }
    }

    fun onChanged(content: List<RichContentBlock>) {
        this.content = content
        hasContent = content.any { it !is RichContentBlock.Text || it.content.isNotBlank() }
    }

    fun insert(block: RichContentBlock) {
        val v = view
        if (v != null) v.insertBlock(block) else onChanged(content + block)
    }

    fun clear() {
        val v = view
        if (v != null) v.setBlocks(emptyList()) else onChanged(emptyList())
    }

    fun dismissKeyboard() {
        view?.hideKeyboard()
    }

    /** Blocks to send: text is trimmed and empty text dropped. */
    fun finalBlocks(): List<RichContentBlock> =
        (view?.blocks() ?: content).mapNotNull { block ->
            if (block is RichContentBlock.Text) {
                block.content.trim().takeIf { it.isNotEmpty() }?.let(RichContentBlock::Text)
            } else {
                block
            }
        }

    /** An uploaded pick replaces its placeholder, or is inserted when there is none. */
    fun resolvePending(uri: Uri, block: RichContentBlock) {
        if (view?.settlePending(uri, block) != true) insert(block)
    }

    fun removePending(uri: Uri) {
        view?.settlePending(uri, null)
    }

    fun openImageListEditor(
        blocks: List<RichContentBlock.Image>,
        index: Int,
        onChooseBlock: ((RichContentBlock.Image) -> Unit)? = null,
        onDeleteBlock: ((RichContentBlock.Image) -> Unit)? = null,
    ) {
        imageListEditor = ImageListEditorRequest(blocks, index.coerceIn(0, blocks.lastIndex), onChooseBlock, onDeleteBlock)
    }

    fun openVideoListEditor(blocks: List<RichContentBlock.Video>, index: Int) {
        videoListEditor = VideoListEditorRequest(blocks, index.coerceIn(0, blocks.lastIndex))
    }

    fun applyImageEdit(edited: RichContentBlock.Image) {
        editingImage?.let { replace(it, edited) }
        editingImage = null
    }

    fun applyVideoEdit(edited: RichContentBlock.Video) {
        editingVideo?.let { replace(it, edited) }
        editingVideo = null
    }

    /** Closes whichever single editor is open. */
    fun cancelImageEdit() {
        editingImage = null
        editingVideo = null
    }

    fun closeImageListEditor() {
        imageListEditor = null
    }

    fun closeVideoListEditor() {
        videoListEditor = null
    }

    private fun replace(old: RichContentBlock, new: RichContentBlock) {
        val v = view
        if (v != null) v.replaceBlock(old, new) else onChanged(content.map { if (it == old) new else it })
    }
}
