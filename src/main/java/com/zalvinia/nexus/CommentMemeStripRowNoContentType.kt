package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset
import kotlin.jvm.functions.Function1

internal object CommentMemeStripRowNoContentType : Function1<UserAsset, Nothing?> {
    /**
     * Always null, so every row item shares a single content type.
     */
    override fun invoke(item: UserAsset): Nothing? = null
}
