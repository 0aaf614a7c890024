package com.zalvinia.nexus

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Releases the player when the panel leaves composition; release failures are ignored.
internal class SoundsPanelDisposer(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
) : DisposableEffectResult {
    /**
     * Runs once when the effect leaves composition or its keys change; the player is unusable
     * afterwards, so it must not be reused.
     */
    override fun dispose() {
        runCatching { player.release() }
    }
}
