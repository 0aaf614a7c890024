/*
 * Disposal result that releases the held MediaPlayer when its DisposableEffect is disposed, so the
 * player does not outlive the effect.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PlayerReleaseResult(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
) : DisposableEffectResult {
    // Failures while releasing the player are ignored.
    override fun dispose() { runCatching { player.release() } }
}
