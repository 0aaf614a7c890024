/*
 * Turns an item content-type function into an index-based one through a list lookup.
 */
package com.zalvinia.nexus

private class ItemContentTypeFromList(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
