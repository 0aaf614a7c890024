/*
 * Declares how a URL is fetched into a local cached file, optionally extracted, looked up by URL,
 * and how the whole cache is cleared or measured.
 */
package com.zalvinia.nexus.core.download

import com.zalvinia.nexus.core.common.AppResult
import java.security.NoSuchAlgorithmException

interface DownloadService {
    @Throws(NoSuchAlgorithmException::class)
    suspend fun downloadFile(url: String, useCache: Boolean = true): AppResult<DownloadResult>
    /**
     * Same as the first overload, but the caller picks the cache key.
     */
    suspend fun downloadFile(url: String, cacheKey: String, useCache: Boolean = true): AppResult<DownloadResult>
    @Throws(NoSuchAlgorithmException::class)
    suspend fun downloadAndUnzipFile(url: String, useCache: Boolean = true): AppResult<DownloadResult>
    @Throws(NoSuchAlgorithmException::class)
    fun getCachedFilePath(url: String): String?
    fun clearAllCache()
    fun getCacheSize(): Long
}
