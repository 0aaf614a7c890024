/*
 * Checks the download layer against an in-memory HTTP client and a temporary directory.
 * DownloadServiceImpl fetches, unzips and caches files under a digest of the URL.
 * DownloadDiskCacheImpl evicts entries by expiry, count and size under an injected clock. Server
 * counts requests, so a cache hit can be told apart from a second fetch.
 */
package com.zalvinia.nexus.core.download

import com.zalvinia.nexus.core.common.AppResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DownloadRulesTest {
    /**
     * JUnit builds a new instance per test, so each test works in its own directory.
     */
    private val root: File = Files.createTempDirectory("download").toFile()

    /** Serves fixed bodies by URL and counts the requests. */
    private class Server(private val bodies: Map<String, ByteArray>) : DownloadHttpClient {
        var requests = 0
        override suspend fun get(url: String): DownloadHttpResponse {
            requests++
            return bodies[url]?.let { DownloadHttpResponse(200, it) } ?: DownloadHttpResponse(404, ByteArray(0))
        }
    }

    /**
     * Builds an archive in memory and keeps entry names exactly as given, so "../outside.txt"
     * reaches the service unchanged.
     */
    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> entries.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() } }
    }.toByteArray()

    @Test
    fun zipIsUnzippedOnceThenServedFromCacheAndAnEscapingEntryIsRefused() = runBlocking {
        val server = Server(mapOf(
            "https://cdn.example/game.zip" to zip("index.html" to "<p>hi</p>", "js/a.js" to "1"),
            "https://cdn.example/evil.zip" to zip("../outside.txt" to "x"),
        ))
        val service = DownloadServiceImpl(root, server)
        // With unzip true, unzipDir holds the extracted tree, and the archive itself is kept as
        // <cacheKey>.zip.
        val first = (service.downloadAndUnzipFile("https://cdn.example/game.zip", true) as AppResult.Success).value
        assertEquals("<p>hi</p>", File(first.unzipDir!!, "index.html").readText())
        assertTrue(first.localPath.endsWith("${first.cacheKey}.zip"))
        val again = (service.downloadAndUnzipFile("https://cdn.example/game.zip", true) as AppResult.Success).value
        assertTrue(again.isFromCache)
        // One request across both calls proves the second result came from the cache.
        assertEquals(1, server.requests)

        val evil = service.downloadAndUnzipFile("https://cdn.example/evil.zip", true)
        // The escaping entry fails the whole download with an UnsafeZipEntry cause, and no file of
        // that name exists anywhere under root.
        assertTrue((evil as AppResult.Failure).error.cause is DownloadError.UnsafeZipEntry)
        assertFalse(root.walk().any { it.name == "outside.txt" })
        // A missing file is a failure and leaves nothing cached.
        assertTrue(service.downloadFile("https://cdn.example/none.bin", true) is AppResult.Failure)
        assertEquals(null, service.getCachedFilePath("https://cdn.example/none.bin"))
    }

    @Test
    fun cacheKeyIsAStable128BitHexDigestOfTheUrl() {
        val service = DownloadServiceImpl(root, Server(emptyMap()))
        val key = service.defaultCacheKey("https://cdn.example/a.zip")
        // 32 lowercase hex digits make 128 bits. The same URL must always give the same key, and a
        // different URL a different key.
        assertTrue(key.matches(Regex("[0-9a-f]{32}")))
        assertEquals(key, service.defaultCacheKey("https://cdn.example/a.zip"))
        assertNotEquals(key, service.defaultCacheKey("https://cdn.example/b.zip"))
    }

    @Test
    fun evictionDropsExpiredThenLeastRecentlyUsedDownToTheHysteresisTarget() {
        var now = 0L
        val evicted = mutableListOf<String>()
        // Limits are 1,000 bytes, 5 entries and 100 ms of expiry. The clock lambda reads now, so
        // the test alone moves time.
        val cache = DownloadDiskCacheImpl(DownloadCacheConfig(maxSize = 1_000, maxCount = 5, expiryMillis = 100), clock = { now })
        cache.onEvict = { evicted += it }
        // Each register advances the clock, giving a to e last-use stamps 1 to 5. The touch at 6
        // makes a the most recent, and f is registered at 7.
        listOf("a", "b", "c", "d", "e").forEach { now += 1; cache.register(it, 10, 0) }
        now += 1
        cache.touch("a")
        now += 1
        // A sixth entry passes the hard limit of 5; the least recently used go until 4 remain.
        cache.register("f", 10, 0)
        // Six entries exceed 5, so the oldest by last use go until 4 remain: b at 2 and c at 3. a
        // survives with stamp 6.
        assertEquals(listOf("b", "c"), evicted)
        // Over the size limit, trimming goes on to 80% of 1,000 bytes, least recently used first (a was
        // touched after e); an entry larger than that target goes as well.
        cache.register("big", 900, 70)
        // d (4), e (5), a (6) and f (7) leave in order of last use, and big (7) goes last.
        assertEquals(listOf("b", "c", "d", "e", "a", "f", "big"), evicted)
        // Entries not touched within the expiry go on the next trim.
        cache.register("g", 10, 0)
        // g was last used at 7 and the clock is now 108, which is 101 ms past, beyond the 100 ms
        // expiry.
        now += 101
        cache.trim()
        assertEquals("g", evicted.last())
        assertEquals(0, cache.entryCount)
    }
}
