/*
 * Turns a per-item span function into an index-based one: the span scope is passed through as is,
 * and items[p1] is looked up as the item.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class RemixListOverlaySpanLambda(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p0: LazyGridItemSpanScope, p1: Int) = span(p0, items[p1])
}
