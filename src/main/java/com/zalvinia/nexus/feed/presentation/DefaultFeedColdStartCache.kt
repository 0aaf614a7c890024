/*
 * Keeps one feed item as a JSON string in a FeedColdStartStore. save stamps content items that
 * have an htmlUrl with now(), and read decodes the string. read clears the store when the string
 * won't decode, carries another schema version or has aged past the limit.
 */
package com.zalvinia.nexus.feed.presentation

import com.zalvinia.nexus.feed.domain.model.FeedItemType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class DefaultFeedColdStartCache(
    private val store: FeedColdStartStore,
    private val maxAgeMillis: Long,
    private val now: () -> Long,
) : FeedColdStartCache {
    override fun read(): FeedHomeItemUi? {
        val raw = store.load() ?: return null
        val entry = runCatching {
            coldStartJson.decodeFromString<FeedColdStartEntry>(raw)
        }.getOrNull() ?: run {
            store.store(null)
            return null
        }
        if (entry.schemaVersion != FEED_COLD_START_SCHEMA_VERSION) {
            store.store(null)
            return null
        }
        // With maxAgeMillis 86,400,000 and cachedAt 1,000, a now() of 86,401,001 gives 86,400,001
        // and clears the entry; exactly the limit still passes.
        if (now() - entry.cachedAt > maxAgeMillis) {
            store.store(null)
            return null
        }
        // A blank htmlUrl returns null but leaves the stored entry in place.
        if (entry.htmlUrl.isNullOrBlank()) {
            return null
        }
        return entry.toFeedHomeItem()
    }

    override fun save(item: FeedHomeItemUi) {
        if (item.itemType != FeedItemType.CONTENT || item.htmlUrl.isNullOrBlank()) {
            return
        }
        val entry = item.toColdStartEntry(cachedAt = now())
        store.store(coldStartJson.encodeToString(entry))
    }
}
