/*
 * Maps a list index to the content type of items[i].
 */
package com.zalvinia.nexus

class PhotoRowItemsContentType(val contentType: (Any) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
