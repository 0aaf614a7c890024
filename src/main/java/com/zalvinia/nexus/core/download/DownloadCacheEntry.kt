package com.zalvinia.nexus.core.download

/** A cache entry that tracks zip and unzipped size together. */
data class DownloadCacheEntry(
    val key: String,
    val zipSize: Long,
    val unzipSize: Long,
    val createdAtMillis: Long,
    val lastAccessAtMillis: Long,
) {
    /**
     * Computed once at construction, so a copy with changed sizes gets a fresh total.
     */
    val totalSize: Long = zipSize + unzipSize
}
