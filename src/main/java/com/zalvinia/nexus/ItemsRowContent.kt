/*
 * Draws one lazy-list row per UserAsset. All rows share one MediaPlayer and playingId, and a row
 * shows as playing when its assetId equals playingId.value.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset

class ItemsRowContent(
    private val items: List<UserAsset>,
    private val player: MediaPlayer,
    private val onInsertBlock: (RichContentBlock) -> Unit,
    private val playingId: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val asset = items[index]
        // Both callbacks are lambdas, so toggling or inserting runs only when the row fires them.
        AudioAssetRow(
            asset = asset,
            isPlaying = playingId.value == asset.assetId,
            onPlayToggle = { togglePlay(player, playingId, asset.assetId, asset.assetUrl) },
            onInsert = { soundsInsertBlock(asset, onInsertBlock) },
        )
    }
}
