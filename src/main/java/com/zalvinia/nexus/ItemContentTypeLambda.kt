/*
 * Adapts a per-item content-type function into an index-based one over items.
 */
package com.zalvinia.nexus

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(rowItemIndex: Int): Any = contentType(items[rowItemIndex])
}
