/*
 * Maps a list index to the content type the given function computes for that item.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class CommentMemeStripGridContentType(
    private val contentType: (UserAsset) -> Any?,
    private val items: List<UserAsset>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
