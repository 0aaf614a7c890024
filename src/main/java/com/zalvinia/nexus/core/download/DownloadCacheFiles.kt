/*
 * Decides whether files and extracted directories left by earlier downloads can be reused, and
 * measures how much disk space they take.
 */
package com.zalvinia.nexus.core.download

import java.io.File
import java.io.FileNotFoundException

/**
 * An empty file counts as invalid, so a zero-byte download is never served from cache.
 */
internal fun isValidCacheFile(file: File): Boolean =
    file.isFile && file.length() > 0L

/**
 * Sums file lengths recursively. A directory that cannot be listed counts as 0.
 */
internal fun directorySize(file: File): Long = when {
    !file.exists() -> 0L
    file.isFile -> file.length()
    else -> file.listFiles()?.sumOf { directorySize(it) } ?: 0L
}

internal fun unzipMarkerFile(dir: File): File = File(dir, ".unzip.done")

// The marker file records the size of the zip the directory was extracted from.
@Throws(FileNotFoundException::class)
internal fun isValidUnzipCache(dir: File, zipSize: Long): Boolean {
    if (!dir.isDirectory) return false
    val marker = unzipMarkerFile(dir)
    // Without the marker the directory is never reused, whatever files it holds. With it, a zip of
    // 2048 bytes matches only a marker line that reads exactly size=2048.
    if (!marker.isFile) return false
    // A size mismatch means the zip changed, so the extraction must be redone.
    return marker.readLines().any { it == "size=$zipSize" }
}
