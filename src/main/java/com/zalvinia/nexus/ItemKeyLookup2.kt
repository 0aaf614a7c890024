/*
 * Returns key applied to items[index]; out-of-range indices throw.
 */
package com.zalvinia.nexus

class ItemKeyLookup2(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
