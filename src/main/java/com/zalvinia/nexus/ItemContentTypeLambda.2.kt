/*
 * Supplies a content type for each grid index; every index yields null.
 */
package com.zalvinia.nexus

class ItemContentTypeLambda(private val items: List<*>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
