package com.zalvinia.nexus.core.download

import java.io.IOException

/**
 * HTTP abstraction used by download primitives.
 */
interface DownloadHttpClient {
    /**
     * A transport failure throws IOException, while a non-2xx status still returns a response.
     */
    @Throws(IOException::class)
    suspend fun get(url: String): DownloadHttpResponse
}
