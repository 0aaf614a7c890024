package com.zalvinia.nexus

/**
 * In-memory clipboard for rich blocks, kept in process memory.
 */
object RichTextClipboard {
    var blocks: List<RichContentBlock>? = null
        private set
    var signature: String? = null
        private set

    /**
     * Both fields are set together, so signature always describes the current blocks; the list is
     * stored, not copied.
     */
    fun put(blocks: List<RichContentBlock>, signature: String) {
        this.blocks = blocks
        this.signature = signature
    }
}
