package com.zalvinia.nexus.feed.presentation

/**
 * Persists the cold-start payload as a raw JSON string; load returns null when nothing stored, and
 * storing null clears it.
 */
interface FeedColdStartStore {
    fun load(): String?
    fun store(json: String?)
}
