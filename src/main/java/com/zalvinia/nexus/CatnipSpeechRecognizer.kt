/*
 * Wraps a single platform recognizer for one-shot, free-form dictation. The recognizer is kept in
 * a field so that a new start or a stop can tear it down.
 */
package com.zalvinia.nexus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Dictation through the platform's speech recognizer. [isAvailable] is false where the device
 * offers none; then start does nothing.
 */
class CatnipSpeechRecognizer(private val context: Context) {
    private var recognizer: SpeechRecognizer? = null

    /**
     * Asked again on every read; a check that throws counts as unavailable.
     */
    val isAvailable: Boolean
        get() = runCatching { SpeechRecognizer.isRecognitionAvailable(context) }.getOrDefault(false)

    /** Listens once; the best transcript goes to [onResult], and [onEnd] follows in every case. */
    fun start(onResult: (String) -> Unit, onEnd: () -> Unit) {
        if (!isAvailable) {
            onEnd()
            return
        }
        // Tears down any earlier session first, so only one recognizer is alive at a time.
        stop()
        val speech = SpeechRecognizer.createSpeechRecognizer(context)
        speech.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // Only the first non-blank transcript is passed on. With none, onResult is skipped
                // but onEnd still runs.
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull { it.isNotBlank() }
                    ?.let(onResult)
                onEnd()
            }
            override fun onError(error: Int) = onEnd()
            override fun onReadyForSpeech(params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onPartialResults(partialResults: Bundle?) = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        })
        speech.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
        )
        recognizer = speech
    }

    fun stop() {
        recognizer?.let {
            // A failing stopListening is ignored so destroy always runs. The field is then
            // cleared, which makes a repeated stop harmless.
            runCatching { it.stopListening() }
            it.destroy()
        }
        recognizer = null
    }
}
