/*
 * Returns contentType applied to items[index]; out-of-range indices throw.
 */
package com.zalvinia.nexus

class ItemContentTypeLookup2(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
