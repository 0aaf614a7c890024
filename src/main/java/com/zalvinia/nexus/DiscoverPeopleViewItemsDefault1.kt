package com.zalvinia.nexus

// Default content type for the discover list: no content type for any item.
object DiscoverPeopleViewItemsDefault1 : Function1<Any?, Void?> {
    /**
     * Returning null for every item puts all items under one shared content type.
     */
    override operator fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Void? = null
}
