/*
 * Downloads URLs into a disk cache under rootDir and can extract zip archives into a folder beside
 * it. Each public fetch moves to the IO dispatcher and takes a per-key mutex, so requests for the
 * same key run one after another and a later one can reuse the earlier one's file. Files are
 * written to a .tmp sibling and then renamed into place. Archives are extracted into a random temp
 * folder that is renamed into the final folder, and leftovers of both kinds are deleted at
 * construction. The disk cache records sizes and use through register and touch, and its eviction
 * callback deletes the matching file and unzip folder.
 */
package com.zalvinia.nexus.core.download

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.DefaultAppDispatchers
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Construction creates both folders, connects eviction to file removal and deletes leftover temp
 * files, all before any request.
 */
class DownloadServiceImpl(
    rootDir: File,
    private val httpClient: DownloadHttpClient = OkHttpDownloadHttpClient(),
    private val diskCache: DownloadDiskCache = DownloadDiskCacheImpl(),
    private val dispatchers: AppDispatchers = DefaultAppDispatchers
) : DownloadService {

    /**
     * Downloaded files are named by cache key, plus the URL's extension when it is short.
     */
    private val cacheDirectory = File(rootDir, "DownloadCache")
    /**
     * Holds one extracted folder per cache key, named exactly by the key, plus temporary folders
     * during extraction.
     */
    private val unzipDirectory = File(rootDir, "DownloadCache-Unzip")
    /**
     * Guards only inFlightByKey and is held just long enough to find or create a key's mutex,
     * never during a download.
     */
    private val inFlightMutex = Mutex()
    /**
     * Holds per-key locks; the shown code never removes entries, so the map grows with each
     * distinct key used.
     */
    private val inFlightByKey = mutableMapOf<String, Mutex>()

    init {
        cacheDirectory.mkdirs()
        unzipDirectory.mkdirs()
        // The disk cache decides what to evict; this callback deletes that key's files so the disk
        // matches its records.
        diskCache.onEvict = { cacheKey ->
            removePhysicalCache(cacheKey)
        }
        // A .tmp file or temp unzip folder from an interrupted run is never valid cache content,
        // so it is cleared before first use.
        cleanupTempFiles()
        cleanupTempUnzipDirectories()
    }

    /**
     * Uses the URL-derived key, so this call shares one cache entry and one lock with
     * downloadAndUnzipFile for the same URL.
     */
    override suspend fun downloadFile(url: String, useCache: Boolean): AppResult<DownloadResult> {
        return downloadFile(url, defaultCacheKey(url), useCache)
    }

    override suspend fun downloadFile(url: String, cacheKey: String, useCache: Boolean): AppResult<DownloadResult> {
        return withContext(dispatchers.io) {
            // Locking per key lets different keys download in parallel, while a second caller for
            // the same key waits and, with useCache, then finds the first caller's file.
            val mutex = mutexFor(cacheKey)
            mutex.withLock {
                downloadFileLocked(url = url, cacheKey = cacheKey, useCache = useCache)
            }
        }
    }

    override suspend fun downloadAndUnzipFile(url: String, useCache: Boolean): AppResult<DownloadResult> {
        val cacheKey = defaultCacheKey(url)
        return withContext(dispatchers.io) {
            val mutex = mutexFor(cacheKey)
            mutex.withLock {
                try {
                    val targetFile = cacheFile(cacheKey = cacheKey, sourceUrl = url)
                    val unzipDir = File(unzipDirectory, cacheKey)

                    // A hit needs both a valid archive and an unzip folder that isValidUnzipCache
                    // accepts for the archive's current length. Otherwise the archive is fetched
                    // or reused and extraction runs again.
                    if (useCache && isValidCacheFile(targetFile) && isValidUnzipCache(unzipDir, targetFile.length())) {
                        diskCache.touch(cacheKey)
                        return@withContext AppResult.Success(
                            DownloadResult(
                                localPath = targetFile.absolutePath,
                                sourceUrl = url,
                                cacheKey = cacheKey,
                                fileSize = targetFile.length(),
                                isFromCache = true,
                                unzipDir = unzipDir.absolutePath
                            )
                        )
                    }

                    // The key's lock is already held here, so the locked variant is called
                    // directly; calling downloadFile would try to take the same non-reentrant
                    // Mutex and suspend forever.
                    when (val downloadResult = downloadFileLocked(url, cacheKey, useCache)) {
                        is AppResult.Failure -> downloadResult
                        is AppResult.Success -> {
                            // Extraction runs even when the archive itself came from cache,
                            // because either useCache was false or the folder failed the check
                            // above.
                            val unzipped = unzipDownloadedFile(downloadResult.value, unzipDir)
                            AppResult.Success(unzipped)
                        }
                    }
                } catch (error: Throwable) {
                    // Any throwable from lookup, download, extraction or rename becomes a Failure
                    // that keeps the original as its cause.
                    AppResult.Failure(AppError(message = error.message ?: "Unzip failed", cause = error))
                }
            }
        }
    }

    /**
     * The caller must already hold the key's mutex. A valid cached file is returned when useCache
     * is set; otherwise the body is fetched, written and registered with an unzipped size of zero.
     */
    private suspend fun downloadFileLocked(
        url: String,
        cacheKey: String,
        useCache: Boolean
    ): AppResult<DownloadResult> {
        return try {
            val targetFile = cacheFile(cacheKey = cacheKey, sourceUrl = url)
            if (useCache && isValidCacheFile(targetFile)) {
                diskCache.touch(cacheKey)
                return AppResult.Success(
                    DownloadResult(
                        localPath = targetFile.absolutePath,
                        sourceUrl = url,
                        cacheKey = cacheKey,
                        fileSize = targetFile.length(),
                        isFromCache = true
                    )
                )
            }

            val response = httpClient.get(url)
            // An unsuccessful status and an empty body both throw, so nothing is written or
            // registered for them.
            if (!response.isSuccessful) {
                throw DownloadError.HttpStatus(response.code)
            }
            if (response.bytes.isEmpty()) {
                throw DownloadError.EmptyBody
            }

            // If the write throws, register is skipped and the key stays untracked.
            atomicWrite(response.bytes, targetFile)
            // unzipSize is 0 here; unzipDownloadedFile registers the same key again with the real
            // folder size.
            diskCache.register(
                key = cacheKey,
                zipSize = response.bytes.size.toLong(),
                unzipSize = 0L
            )
            AppResult.Success(
                DownloadResult(
                    localPath = targetFile.absolutePath,
                    sourceUrl = url,
                    cacheKey = cacheKey,
                    fileSize = response.bytes.size.toLong(),
                    isFromCache = false
                )
            )
        } catch (error: Throwable) {
            AppResult.Failure(AppError(message = error.message ?: "Download failed", cause = error))
        }
    }

    /**
     * Always looks up the URL-derived key, so files stored under a caller-chosen key are not
     * found. It takes no per-key lock. A hit is touched so the disk cache counts it as used.
     */
    override fun getCachedFilePath(url: String): String? {
        val cacheKey = defaultCacheKey(url)
        val targetFile = cacheFile(cacheKey = cacheKey, sourceUrl = url)
        if (!isValidCacheFile(targetFile)) return null
        diskCache.touch(cacheKey)
        return targetFile.absolutePath
    }

    /**
     * Removes everything on disk, recreates the empty folders and then clears the disk cache's
     * records, without taking any per-key lock.
     */
    override fun clearAllCache() {
        cacheDirectory.deleteRecursively()
        unzipDirectory.deleteRecursively()
        cacheDirectory.mkdirs()
        unzipDirectory.mkdirs()
        diskCache.removeAll()
    }

    override fun getCacheSize(): Long {
        // Sums what is on disk, including any temp files, rather than the sizes passed to
        // register.
        return directorySize(cacheDirectory) + directorySize(unzipDirectory)
    }

    /**
     * SHA-256 gives 32 bytes, which is 64 hex characters, and take(32) keeps the first 16 bytes.
     * Each byte prints as two lowercase digits, so 0x0a becomes 0a. Public so callers can compute
     * the key that downloadFile(url) uses.
     */
    fun defaultCacheKey(url: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { "%02x".format(it) }.take(32)
    }

    /**
     * Creating the Mutex under inFlightMutex means two callers racing on a new key get the same
     * instance, not two separate locks.
     */
    private suspend fun mutexFor(cacheKey: String): Mutex = inFlightMutex.withLock {
        inFlightByKey.getOrPut(cacheKey) { Mutex() }
    }

    private fun cacheFile(cacheKey: String, sourceUrl: String): File {
        val extension = runCatching {
            URL(sourceUrl).path.substringAfterLast('.', "")
        }.getOrDefault("")
            .takeIf { it.isNotBlank() && it.length <= 12 }
        val filename = if (extension != null) "$cacheKey.$extension" else cacheKey
        return File(cacheDirectory, filename)
    }

    /**
     * A partial write only ever exists in the .tmp file. The old target is deleted first because
     * File.renameTo may fail when the destination already exists.
     */
    private fun atomicWrite(bytes: ByteArray, target: File) {
        target.parentFile?.mkdirs()
        val temp = File(target.parentFile, "${target.name}.tmp")
        temp.writeBytes(bytes)
        if (target.exists()) target.delete()
        // If the rename fails, the temp file is removed and the error surfaces as a download
        // failure.
        if (!temp.renameTo(target)) {
            temp.delete()
            throw DownloadError.WriteTempFileFailed
        }
    }

    private fun cleanupTempFiles() {
        cacheDirectory.listFiles()
            ?.filter { it.name.endsWith(".tmp") }
            ?.forEach { it.delete() }
    }

    /**
     * Matches the name pattern that unzipDownloadedFile gives its temp folders.
     */
    private fun cleanupTempUnzipDirectories() {
        unzipDirectory.listFiles()
            ?.filter { it.name.contains(".unzip.tmp.") }
            ?.forEach { it.deleteRecursively() }
    }

    private fun unzipDownloadedFile(downloadResult: DownloadResult, finalDir: File): DownloadResult {
        val zipFile = File(downloadResult.localPath)
        if (!isValidCacheFile(zipFile)) throw DownloadError.InvalidZipFile

        // The random UUID keeps concurrent or repeated temp folders apart, and the .unzip.tmp.
        // infix is what startup cleanup looks for.
        val tempDir = File(unzipDirectory, "${downloadResult.cacheKey}.unzip.tmp.${UUID.randomUUID()}")
        tempDir.deleteRecursively()
        tempDir.mkdirs()

        try {
            unzipFile(zipFile = zipFile, targetDir = tempDir)
            // The marker records size=<archive length> and url=<source> on separate lines, and is
            // written only after every entry has been extracted.
            unzipMarkerFile(tempDir).writeText(
                buildString {
                    append("size=")
                    append(zipFile.length())
                    append('\n')
                    append("url=")
                    append(downloadResult.sourceUrl)
                    append('\n')
                }
            )
            // The old folder is removed so the rename has a free target; between these two steps
            // the key has no unzip folder.
            if (finalDir.exists()) finalDir.deleteRecursively()
            if (!tempDir.renameTo(finalDir)) throw DownloadError.ReplaceUnzipDirectoryFailed
        } catch (error: Throwable) {
            // On any failure the partial temp folder is deleted and the error is rethrown for the
            // caller to turn into a Failure.
            tempDir.deleteRecursively()
            throw error
        }

        // Measured after the swap, so the registered unzip size matches the folder actually in
        // place.
        val unzipSize = directorySize(finalDir)
        diskCache.register(
            key = downloadResult.cacheKey,
            zipSize = zipFile.length(),
            unzipSize = unzipSize
        )
        return downloadResult.copy(
            isFromCache = false,
            unzipDir = finalDir.absolutePath,
            fileSize = zipFile.length()
        )
    }

    private fun unzipFile(zipFile: File, targetDir: File) {
        val canonicalRoot = targetDir.canonicalFile
        val zipInputStream = SentryFileInputStream.Factory.create(FileInputStream(zipFile), zipFile)
            .buffered()
            .let(::ZipInputStream)
        zipInputStream.use { input ->
            var entry: ZipEntry?
            while (input.nextEntry.also { entry = it } != null) {
                val currentEntry = entry ?: continue
                // Resolving against the canonical root collapses .. segments before the check, so
                // an entry named ../x.txt lands in the root's parent and is rejected.
                val entryFile = File(canonicalRoot, currentEntry.name).canonicalFile
                // Reject entries that would resolve outside the target directory
                val inRoot = entryFile.path.startsWith(canonicalRoot.path + File.separator)
                // The root itself is allowed. The separator suffix stops a sibling folder whose
                // name merely starts with the root's name from passing.
                if (!inRoot && entryFile != canonicalRoot) {
                    throw DownloadError.UnsafeZipEntry(currentEntry.name)
                }

                if (currentEntry.isDirectory) {
                    entryFile.mkdirs()
                } else {
                    entryFile.parentFile?.mkdirs()
                    SentryFileOutputStream.Factory.create(FileOutputStream(entryFile), entryFile).use { output ->
                        input.copyTo(output)
                    }
                }
                input.closeEntry()
            }
        }
    }

    /**
     * Matches both the bare-key and key.<ext> names that cacheFile produces. It runs from the
     * eviction hook without a per-key lock.
     */
    internal fun removePhysicalCache(cacheKey: String) {
        cacheDirectory.listFiles()
            ?.filter { it.name == cacheKey || it.name.startsWith("$cacheKey.") }
            ?.forEach { it.deleteRecursively() }
        File(unzipDirectory, cacheKey).deleteRecursively()
    }
}
