package com.zalvinia.nexus

// Maps an item index to the key of the item at that index.
class DiscoverPeopleViewItemsDefault2(
    private val key: ((item: Any?) -> Any),
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be within items; an out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
