/*
 * Holds a download's local path, source URL, cache key, byte size, cache-hit flag and optional
 * unzip folder.
 */
package com.zalvinia.nexus.core.download

data class DownloadResult(
    val localPath: String,
    val sourceUrl: String,
    val cacheKey: String,
    val fileSize: Long,
    val isFromCache: Boolean,
    val unzipDir: String? = null
)
