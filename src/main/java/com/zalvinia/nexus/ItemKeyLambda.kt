/*
 * Adapts a per-item key function into an index-based lookup over items.
 */
package com.zalvinia.nexus

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(rowItemIndex: Int): Any = key(items[rowItemIndex])
}
