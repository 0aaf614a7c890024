package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class CommentMemeStripRowContentType(
    private val contentType: (UserAsset) -> Any?,
    private val items: List<UserAsset>,
) : Function1<Int, Any?> {
    /**
     * Maps an index to the content type of the asset at that index; an out-of-range index throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
