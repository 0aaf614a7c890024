/*
 * Keeps an in-memory record of cached downloads by key and evicts entries by age and by least
 * recent access. One ReentrantLock guards every read and write. register and trim collect evicted
 * keys under the lock and invoke onEvict only after releasing it, so a callback can delete files
 * without blocking other callers. remove and removeAll drop records without calling onEvict.
 */
package com.zalvinia.nexus.core.download

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DownloadDiskCacheImpl(
    private val config: DownloadCacheConfig = DownloadCacheConfig.feedDownload(),
    private val clock: () -> Long = { System.currentTimeMillis() },
) : DownloadDiskCache {

    override var onEvict: ((String) -> Unit)? = null

    private val lock = ReentrantLock()

    /** key -> entry; LRU order is taken from lastAccessAtMillis. */
    private val entries = LinkedHashMap<String, DownloadCacheEntry>()

    override val totalSize: Long
        get() = lock.withLock { entries.values.sumOf { it.totalSize } }

    override val entryCount: Int
        get() = lock.withLock { entries.size }

    override fun register(key: String, zipSize: Long, unzipSize: Long) {
        val evicted: List<String> = lock.withLock {
            val now = clock()
            val previous = entries[key]
            // Registering a key again keeps its original createdAtMillis but resets last access,
            // so an update counts as a use. Negative sizes are stored as zero.
            entries[key] = DownloadCacheEntry(
                key = key,
                zipSize = zipSize.coerceAtLeast(0),
                unzipSize = unzipSize.coerceAtLeast(0),
                createdAtMillis = previous?.createdAtMillis ?: now,
                lastAccessAtMillis = now,
            )
            // Trimming right after registering can evict the new entry too, if its size alone
            // exceeds the size target.
            trimLocked(now)
        }
        evicted.forEach { onEvict?.invoke(it) }
    }

    override fun touch(key: String) {
        lock.withLock {
            val entry = entries[key] ?: return
            entries[key] = entry.copy(lastAccessAtMillis = clock())
        }
    }

    override fun remove(key: String) {
        lock.withLock { entries.remove(key) }
    }

    override fun removeAll() {
        lock.withLock { entries.clear() }
    }

    override fun trim() {
        val evicted = lock.withLock { trimLocked(clock()) }
        evicted.forEach { onEvict?.invoke(it) }
    }

    override fun snapshot(): List<DownloadCacheEntry> =
        lock.withLock { entries.values.sortedByDescending { it.lastAccessAtMillis } }

    /**
     * Must be called while holding [lock].
     * Returns evicted keys. The caller notifies [onEvict] outside [lock].
     */
    private fun trimLocked(now: Long): List<String> {
        val evicted = mutableListOf<String>()

        // 1. Expiry eviction.
        if (config.expiryMillis > 0) {
            // With the seven-day preset, an entry whose last access is more than 604,800,000 ms
            // before now is dropped.
            val cutoff = now - config.expiryMillis
            val expired = entries.values.filter { it.lastAccessAtMillis < cutoff }
            expired.forEach {
                entries.remove(it.key)
                evicted.add(it.key)
            }
        }

        // 2. Hysteresis targets; trimming only starts once a hard limit is exceeded.
        val effectiveMaxSize = if (config.maxSize > 0) {
            (config.maxSize * config.hysteresisRatio).toLong()
        } else {
            // A zero limit disables that check, and the MAX sentinel keeps the eviction loop from
            // ever stopping on it.
            Long.MAX_VALUE
        }
        val effectiveMaxCount = if (config.maxCount > 0) {
            (config.maxCount * config.hysteresisRatio).toInt().coerceAtLeast(1)
        } else {
            Int.MAX_VALUE
        }

        // Eviction starts only when a hard limit is exceeded, but it then continues down to the
        // lower target. For example, with maxSize at 500 MiB and ratio 0.8, a total of 501 MiB
        // triggers removals until at most 400 MiB remains.
        if (!isOverLimit()) {
            return evicted
        }

        // 3. Evict LRU down to the hysteresis threshold.
        while (entries.size > effectiveMaxCount || entries.values.sumOf { it.totalSize } > effectiveMaxSize) {
            // The entry with the oldest lastAccessAtMillis goes first. The break only guards
            // against an empty map.
            val eldest = entries.values.minByOrNull { it.lastAccessAtMillis } ?: break
            entries.remove(eldest.key)
            evicted.add(eldest.key)
        }

        return evicted
    }

    private fun isOverLimit(): Boolean {
        val totalBytes = if (config.maxSize > 0) entries.values.sumOf { it.totalSize } else 0L
        val count = entries.size
        return (config.maxSize > 0 && totalBytes > config.maxSize) ||
            (config.maxCount > 0 && count > config.maxCount)
    }
}
