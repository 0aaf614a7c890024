/*
 * Adapts a span function that needs the asset into the index-based span lambda that a lazy grid
 * takes.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class IdleAssetsGridItemSpan(
    val span: (
        LazyGridItemSpanScope,
        Int,
        UserAsset,
    ) -> GridItemSpan,
    val assets: List<UserAsset>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, assets[index])
}
