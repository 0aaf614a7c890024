package com.zalvinia.nexus

// Maps an item index to the content type of the item at that index.
class FollowListItemsDefault3(private val contentType: ((item: Any?) -> Any?), private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * The index must be within items, and a null result means no content type.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
