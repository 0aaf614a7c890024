package com.zalvinia.nexus

// Default key for grid items: no explicit key.
internal object ActivityListDefaultItemKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item leaves the grid to use positional keys.
     */
    override fun invoke(item: Any?): Nothing? = null
}
