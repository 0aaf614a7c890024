/*
 * Turns a per-sound key function into an index lookup over the list.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.domain.model.SoundAsset

internal class SoundsItemKey(private val key: (SoundAsset) -> Any, private val items: List<SoundAsset>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
