/*
 * When disposed, calls stop on the speech recognizer captured at construction.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.DisposableEffectResult

internal class SpeechRecognizerStopEffect(
    private val speechRecognizer: CatnipSpeechRecognizer
) : DisposableEffectResult {
    override fun dispose() {
        speechRecognizer.stop()
    }
}
