/*
 * Maps a list index to the key the given function computes for that item.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class CommentMemeStripRowKey(
    private val key: (UserAsset) -> Any,
    private val items: List<UserAsset>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
