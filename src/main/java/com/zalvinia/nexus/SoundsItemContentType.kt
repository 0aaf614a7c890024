/*
 * Adapts a per-sound content-type function into an index lookup over the given list.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.domain.model.SoundAsset

internal class SoundsItemContentType(private val contentType: (SoundAsset) -> Any?, private val items: List<SoundAsset>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
