/*
 * Maps a grid index to items[index], then to its content type.
 */
package com.zalvinia.nexus

internal class ActivityListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
