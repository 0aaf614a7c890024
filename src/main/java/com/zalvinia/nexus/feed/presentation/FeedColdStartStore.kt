package com.zalvinia.nexus.feed.presentation

/**
 * Persists the cold-start payload as a raw JSON string; load returns null when nothing stored.
 */
internal interface FeedColdStartStore {
    fun load(): String?
    fun store(json: String)
}
