/*
 * Holds the disk cache's size, count and age limits and rejects negative values at construction.
 * feedDownload gives a preset of 500 MiB, 50 entries and seven days, with the default 0.8 ratio.
 */
package com.zalvinia.nexus.core.download

/**
 * Unified disk cache configuration.
 *
 * The limit applies to `zipSize + unzipSize`, not only individual zip files.
 */
data class DownloadCacheConfig(
    val maxSize: Long,
    val maxCount: Int,
    val expiryMillis: Long,
    val hysteresisRatio: Double = 0.8,
) {
    init {
        // Zero is accepted here, and DownloadDiskCacheImpl reads zero as turning that limit off.
        require(maxSize >= 0) { "maxSize must be >= 0" }
        require(maxCount >= 0) { "maxCount must be >= 0" }
        require(expiryMillis >= 0) { "expiryMillis must be >= 0" }
        require(hysteresisRatio in 0.1..1.0) { "hysteresisRatio must be in 0.1..1.0" }
    }

    companion object {
        fun feedDownload(): DownloadCacheConfig =
            DownloadCacheConfig(
                maxSize = 500L * 1024 * 1024,
                maxCount = 50,
                expiryMillis = 7L * 24 * 60 * 60 * 1000,
            )
    }
}
