/*
 * Builds per-index lazy-list item content: index idx selects items[idx], which thumb draws at a
 * fixed 80.dp width; an index outside items throws.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

fun PhotoRowItemContent(
    items: List<Any>,
    thumb: @Composable (Any, Modifier) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    thumb(
        items[idx],
        Modifier
            .width(80.dp)
    )
}
