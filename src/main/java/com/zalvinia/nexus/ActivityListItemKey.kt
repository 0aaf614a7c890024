/*
 * Turns an item key function into an index key via items[index].
 */
package com.zalvinia.nexus

internal class ActivityListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
