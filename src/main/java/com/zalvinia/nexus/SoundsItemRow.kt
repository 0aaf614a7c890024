/*
 * Renders one sound row, marked selected while its asset id matches the shared playing id, with
 * play toggling routed through the shared player.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.zalvinia.nexus.game.domain.model.SoundAsset

@Composable
internal fun LazyItemScope.SoundsItemRow(
    items: List<SoundAsset>,
    index: Int,
    player: MediaPlayer,
    onUse: (SoundAsset) -> Unit,
    playingId: MutableState<String?>,
) {
    // Index must lie within items, else the lookup throws.
    val sound = items[index]
    val isPlaying = playingId.value == sound.assetId

    SoundRow(
        sound = sound,
        selected = isPlaying,
        onTogglePlay = { togglePlayAsset(player, playingId, sound.assetId, sound.assetUrl) },
        onUse = { onUse(sound) },
    )
}
