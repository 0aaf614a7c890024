/*
 * Disposal result that releases whatever recorder the shared state holds when the effect leaves
 * composition.
 */
package com.zalvinia.nexus

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class SoundsRecorderDisposable(
    private val disposableEffectScope: DisposableEffectScope,
    private val recorderRef: MutableState<MediaRecorder?>
) : DisposableEffectResult {

    override fun dispose() {
        // A null recorder is skipped, and any exception thrown by release is discarded.
        runCatching { recorderRef.value?.release() }
    }
}
