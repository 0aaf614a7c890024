/*
 * Renders one row of a sound list and gives it a play/stop toggle and an insert callback. All rows
 * share one MediaPlayer and the id of the asset that is playing, so starting one row resets
 * whatever another row was playing.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import java.io.IOException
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
    // Throws if i is outside the bounds of items.
    val item = items[i]
    val isPlaying = playingIdDelegate.value == item.assetId
    // Starts this asset, or stops it when it is already the one playing
    val playAction: () -> Unit = remember(player, item) {
        {
            if (playingIdDelegate.value == item.assetId) {
                player.reset()
                playingIdDelegate.value = null
            } else {
                player.reset()
                try {
                    player.setDataSource(item.assetUrl)
                    // Asynchronous prepare returns at once; playback starts when the source is ready.
                    player.setOnPreparedListener { if (playingIdDelegate.value == item.assetId) it.start() }
                    player.prepareAsync()
                    // The id is set before preparation finishes, so the prepared listener's id
                    // check passes unless a stop or another row changes the id in the meantime.
                    playingIdDelegate.value = item.assetId
                } catch (e: IOException) {
                    // A source that fails to load leaves nothing playing, so the row shows as
                    // stopped.
                    playingIdDelegate.value = null
                }
            }
        }
    }
    val insertAction: () -> Unit = remember(onInsertBlock, item) {
        { onInsertBlock(item) }
    }
    SoundRow(item, isPlaying, playAction, insertAction)
}
