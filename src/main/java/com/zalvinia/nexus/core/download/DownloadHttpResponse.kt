/*
 * Pairs an HTTP status code with body bytes, where success means 2xx.
 */
package com.zalvinia.nexus.core.download

data class DownloadHttpResponse(
    val code: Int,
    val bytes: ByteArray,
) {
    val isSuccessful: Boolean
        get() = code in 200..299
}
