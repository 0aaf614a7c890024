/*
 * No-argument action that forwards the sound's id and url, with the shared player and playingId
 * state, to togglePlayAsset each time it runs.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.game.domain.model.SoundAsset

class SoundAssetToggleAction(
    private val sound: SoundAsset,
    private val player: MediaPlayer,
    private val playingId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        togglePlayAsset(player, playingId, sound.assetId, sound.assetUrl)
    }
}
