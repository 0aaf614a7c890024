/*
 * Adapts an item-based content-type function to lookups by list index.
 */
package com.zalvinia.nexus

class BlocklistItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
