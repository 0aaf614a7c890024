package com.zalvinia.nexus

// Default content type for the sound list items: none.
internal object SoundsItemDefaultContentType : (Any) -> Any? {
    /**
     * Returning null for every item puts all rows in one reuse pool.
     */
    override fun invoke(item: Any): Any? = null
}
