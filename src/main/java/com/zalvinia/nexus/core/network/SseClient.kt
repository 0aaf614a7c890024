/*
 * Sends an HTTP request to the backend and turns its text/event-stream body into a cold Flow of
 * parsed events. stream and streamPost only build the request. events runs it on the IO
 * dispatcher, parses lines until the body ends, and cancels the call once collection finishes or
 * is cancelled. Every collection sends a new request.
 */
package com.zalvinia.nexus.core.network

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Job
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** One server-sent event: its name, its data lines joined by newlines, and its id. */
data class SseEventData(
    val event: String?,
    val data: String?,
    val id: String? = null,
)

/**
 * Reads server-sent event streams from the backend. Paths starting with "/" resolve against the
 * host of the configured base URL; the client's interceptors add the auth and common headers.
 */
class SseClient(
    private val config: CatnipsNetworkConfig,
    private val httpClient: OkHttpClient,
) {
    /**
     * Query pairs are added after any query already in the path and are encoded by HttpUrl. For
     * example, path /feed?x=1 with q = "a b" yields ?x=1&q=a%20b.
     */
    fun stream(path: String, query: Map<String, String>): Flow<SseEventData> {
        val url = resolve(path).newBuilder()
            .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()
        return events(Request.Builder().url(url).get())
    }

    fun streamPost(path: String, body: String): Flow<SseEventData> =
        events(Request.Builder().url(resolve(path)).post(body.toRequestBody("application/json".toMediaType())))

    /**
     * Resolves like a relative link. Against a base ending in /api/, the path /v1/sse drops /api/,
     * while v1/sse is appended after it. A result that cannot be resolved throws
     * IllegalArgumentException.
     */
    private fun resolve(path: String): HttpUrl =
        requireNotNull(config.normalizedBaseUrl().toHttpUrl().resolve(path)) { "Bad SSE path: $path" }

    private fun events(request: Request.Builder): Flow<SseEventData> = flow {
        // header replaces any Accept value the builder already held, so every stream asks for
        // text/event-stream.
        val call = httpClient.newCall(request.header("Accept", "text/event-stream").build())
        // A blocked read does not see coroutine cancellation, so cancelling the call ends it.
        currentCoroutineContext()[Job]?.invokeOnCompletion { call.cancel() }
        // execute blocks this IO thread until the headers arrive. use then closes the response
        // whether parsing ends normally or throws.
        call.execute().use { response ->
            if (!response.isSuccessful) throw IOException("Event stream failed with HTTP ${response.code}")
            // A response without a body ends the flow without emitting anything.
            val source = response.body?.source() ?: return@use
            var event: String? = null
            var id: String? = null
            var data: StringBuilder? = null
            while (true) {
                // readUtf8Line strips the line terminator and returns null at the end of the
                // stream.
                val line = source.readUtf8Line()
                if (line.isNullOrEmpty()) {
                    // A blank line ends an event; the end of the stream ends the last one too.
                    if (event != null || data != null) emit(SseEventData(event, data?.toString(), id))
                    // Resetting after each dispatch keeps fields from carrying into the next
                    // event. A blank line with nothing pending emits nothing.
                    event = null
                    data = null
                    if (line == null) break
                    continue
                }
                // Lines that start with a colon are comments, often sent as keep-alives, and are
                // skipped.
                if (line.startsWith(":")) continue
                // A line with no colon is taken as a field name with an empty value, so a bare
                // data line adds an empty data line.
                val field = line.substringBefore(':')
                // Only one leading space is removed. "data: x" gives x, while two spaces after the
                // colon leave one in the value.
                val value = line.substringAfter(':', "").removePrefix(" ")
                // Unknown fields are ignored. id survives across events until it is replaced,
                // while event and data reset. Data lines a then b give the data "a\nb".
                when (field) {
                    "event" -> event = value
                    "data" -> data = (data?.append('\n') ?: StringBuilder()).append(value)
                    "id" -> id = value
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
