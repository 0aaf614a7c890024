/*
 * Contract for reading and saving the single cold-start feed item.
 */
package com.zalvinia.nexus.feed.presentation

interface FeedColdStartCache {
    fun read(): FeedHomeItemUi?
    fun save(item: FeedHomeItemUi)
}
