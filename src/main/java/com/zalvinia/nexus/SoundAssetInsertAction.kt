/*
 * Each call builds a RichContentBlock.Audio from the sound, using its title as the filename and
 * its thumbnail as the cover, and hands it to onInsertBlock.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.domain.model.SoundAsset

class SoundAssetInsertAction(
    private val onInsertBlock: (RichContentBlock) -> Unit,
    private val sound: SoundAsset,
) : () -> Unit {
    override fun invoke() {
        onInsertBlock(
            RichContentBlock.Audio(
                url = sound.assetUrl,
                id = sound.assetId,
                duration = sound.duration,
                filename = sound.title,
                cover = sound.thumbnailUrl
            )
        )
    }
}
