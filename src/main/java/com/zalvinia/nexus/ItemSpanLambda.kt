/*
 * Index-based wrapper around a per-item grid span function that forwards the scope unchanged.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLambda(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        rowItemIndex: Int,
    ): GridItemSpan = span(scope, items[rowItemIndex])
}
