/*
 * Adapts a key function that takes an index and an item into a lookup by index over items.
 */
package com.zalvinia.nexus

private class UploadGridKey(
    private val key: (Int, Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(
            index,
            items[index],
        )
}
