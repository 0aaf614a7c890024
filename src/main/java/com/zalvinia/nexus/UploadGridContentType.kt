/*
 * Content-type lookup for a lazy grid that returns null for every index.
 */
package com.zalvinia.nexus

private class UploadGridContentType(private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
