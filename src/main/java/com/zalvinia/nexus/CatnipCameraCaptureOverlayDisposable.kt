/*
 * Supplies the cleanup result of a disposable effect, which stops any recording still held in the
 * shared state when the effect is disposed.
 */
package com.zalvinia.nexus

import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class CatnipCameraCaptureOverlayDisposable(
    private val scope: DisposableEffectScope,
    private val recordingState: MutableState<Recording?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The safe call skips a null recording, and runCatching swallows any exception from
        // stop(), so dispose does not throw.
        runCatching { recordingState.value?.stop() }
    }
}
