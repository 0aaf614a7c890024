/*
 * Content-type mapper that gives every item the same type.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

/**
 * Gives every asset a null content type, so all items share one.
 */
internal object CommentMemeStripRowNoContentType : Function1<UserAsset, Nothing?> {
    override fun invoke(item: UserAsset): Nothing? = null
}
