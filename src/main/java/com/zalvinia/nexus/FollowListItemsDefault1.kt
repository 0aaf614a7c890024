package com.zalvinia.nexus

// Default content type for the follow list: no content type for any item.
object FollowListItemsDefault1 : Function1<Any?, Void?> {
    /**
     * Returning null for every item puts all rows under one shared content type.
     */
    override operator fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Void? = null
}
