package com.zalvinia.nexus

import androidx.compose.runtime.MutableState

/**
 * Adapts a Boolean callback into onMicPermissionResult, passing the editor, recognizer and three state
 * holders captured at construction.
 */
internal class CreateCustomScreensBooleanCallback(
    private val editorState: RichTextEditorState,
    private val speechRecognizer: CatnipSpeechRecognizer,
    private val micState: MutableState<Boolean>,
    private val listeningState: MutableState<Boolean>,
    private val transcriptState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(boolean: Boolean) {
        onMicPermissionResult(editorState, speechRecognizer, micState,
            listeningState, transcriptState, boolean)
    }
}
