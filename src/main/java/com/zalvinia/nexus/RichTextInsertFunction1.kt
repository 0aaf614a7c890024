/*
 * Wraps an editor state as a function that inserts each block it is given.
 */
package com.zalvinia.nexus

private class RichTextInsertFunction1(
    private val receiver: RichTextEditorState
) : (RichContentBlock) -> Unit {
    override fun invoke(block: RichContentBlock) {
        receiver.insert(block)
    }
}
