/*
 * Performs a blocking OkHttp GET and returns the status code with the whole body held in memory. A
 * missing body becomes an empty array, which the download service then rejects.
 */
package com.zalvinia.nexus.core.download

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpDownloadHttpClient(
    private val client: OkHttpClient = OkHttpClient()
) : DownloadHttpClient {
    @Throws(IOException::class)
    override suspend fun get(url: String): DownloadHttpResponse {
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            return DownloadHttpResponse(
                code = response.code,
                bytes = response.body?.bytes() ?: ByteArray(0)
            )
        }
    }
}
