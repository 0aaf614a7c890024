package com.zalvinia.nexus.core.download

/**
 * Zip/unzipped directory cache with one responsibility:
 * register, touch, delete, evict, and trim, all synchronously.
 */
interface DownloadDiskCache {
    /** Register or update the total size after download, unzip, or touch. */
    fun register(key: String, zipSize: Long, unzipSize: Long)

    /** Call on cache hit to update LRU timestamp. */
    fun touch(key: String)

    /** Explicitly delete one cache entry. */
    fun remove(key: String)

    /** Delete all cache entries. */
    fun removeAll()

    /** Trim by expiry and capacity with hysteresis. */
    fun trim()

    /** Returns the entries sorted by last access, most recent first. */
    fun snapshot(): List<DownloadCacheEntry>

    /**
     * These are read-only views, and an implementation may compute them on every read.
     */
    val totalSize: Long
    /**
     * This counts registered keys, not files on disk.
     */
    val entryCount: Int

    /** Called with each evicted key so the caller can delete the disk files. This interface does not own the file system. */
    var onEvict: ((String) -> Unit)?
}
