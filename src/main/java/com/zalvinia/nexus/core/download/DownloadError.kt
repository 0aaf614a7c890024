/*
 * A sealed IllegalStateException hierarchy of download and unzip failures that callers can match
 * exhaustively. HttpStatus carries the status code and UnsafeZipEntry carries the entry name.
 */
package com.zalvinia.nexus.core.download

/**
 * Internal download/decompression error types without platform dependencies.
 */
sealed class DownloadError(message: String) : IllegalStateException(message) {
    data class HttpStatus(val code: Int) : DownloadError("HTTP $code")
    object EmptyBody : DownloadError("Download response body is empty")
    object WriteTempFileFailed : DownloadError("Failed to write temp file")
    object ReplaceUnzipDirectoryFailed : DownloadError("Failed to replace unzip directory")
    object InvalidZipFile : DownloadError("Downloaded zip file is invalid")
    data class UnsafeZipEntry(val entryName: String) : DownloadError("Unsafe zip entry: $entryName")
}
