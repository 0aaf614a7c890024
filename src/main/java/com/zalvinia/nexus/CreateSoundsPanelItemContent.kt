package com.zalvinia.nexus

import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zalvinia.nexus.game.domain.model.SoundAsset

@Composable
fun LazyItemScope.CreateSoundsPanelItemContent(
    items: List<SoundAsset>,
    i: Int,
    player: MediaPlayer,
    onInsertBlock: (SoundAsset) -> Unit,
    playingIdDelegate: MutableState<String?>
) {
    val item = items[i]
    val isPlaying = playingIdDelegate.value == item.assetId
    // Starts this asset, or stops it when it is already the one playing
    val playAction: () -> Unit = remember(player, item) {
        {
            // Reads the shared id at click time, not the captured isPlaying, so a tap after
            // another row started playback still counts as a fresh start.
            if (playingIdDelegate.value == item.assetId) {
                player.stop()
                playingIdDelegate.value = null
            } else {
                // Reset is required before setDataSource on a player that already played or was
                // stopped; otherwise the call throws for the wrong state.
                player.reset()
                player.setDataSource(item.assetUrl)
                // Synchronous prepare blocks the caller until the source is ready.
                player.prepare()
                player.start()
                playingIdDelegate.value = item.assetId
            }
        }
    }
    val insertAction: () -> Unit = remember(onInsertBlock, item) {
        { onInsertBlock(item) }
    }
    SoundRow(item, isPlaying, playAction, insertAction)
}
