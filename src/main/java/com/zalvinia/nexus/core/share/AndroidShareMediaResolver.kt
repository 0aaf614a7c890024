/*
 * Runs on the IO dispatcher because remote media is downloaded synchronously before a shareable
 * URI is returned. A string with no scheme is treated as a plain file path, and any file, given or
 * downloaded, goes through the same provider-then-file: fallback.
 */
package com.zalvinia.nexus.core.share

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turns a media reference into a URI another app can read: remote http(s) media is first copied
 * into the cache, and a local file is offered through the app's FileProvider
 * (`<package>.fileprovider`), or as a file: URI when no provider is registered.
 */
class AndroidShareMediaResolver(
    private val context: Context,
) : ShareMediaResolver {
    override suspend fun resolveLocalUri(uri: String): String = withContext(Dispatchers.IO) {
        val parsed = Uri.parse(uri)
        val file = when (parsed.scheme) {
            null -> File(uri)
            "file" -> File(parsed.path.orEmpty())
            "http", "https" -> download(uri)
            // content: and other URIs are readable as they are.
            else -> return@withContext uri
        }
        // getUriForFile throws when no provider has that authority or the file lies outside its
        // configured paths; either failure falls back to a file: URI.
        runCatching {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file).toString()
        }.getOrElse { Uri.fromFile(file).toString() }
    }

    private fun download(url: String): File {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // The name is the last path segment without its query, e.g. ".../img/a.png?w=1" is saved
        // as "<millis>_a.png", and a URL ending in '/' gets "media".
        val name = url.substringAfterLast('/').substringBefore('?').ifBlank { "media" }
        val out = File(dir, "${System.currentTimeMillis()}_$name")
        URL(url).openStream().use { input -> out.outputStream().use { input.copyTo(it) } }
        return out
    }
}
