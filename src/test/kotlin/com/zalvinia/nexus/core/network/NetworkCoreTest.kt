/*
 * Exercises the network core piece by piece. It covers catnipsJson decoding of the response
 * envelope and of the pagination DTOs, and safeApiCall turning thrown exceptions into AppResult
 * failures. It also checks the OkHttp client's headers and token refresh against MockWebServer,
 * and SseClient's parsing of an event stream. CatnipsAuthTokenProvider holds process-wide state,
 * so tearDown clears the token and the refresh handler after every test.
 */
package com.zalvinia.nexus.core.network

import com.zalvinia.nexus.core.common.AppResult
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkCoreTest {
    /**
     * id is required and title defaults to null, so data without an id cannot decode as an Item.
     */
    @Serializable
    data class Item(val id: String, val title: String? = null)

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        CatnipsAuthTokenProvider.accessToken = null
        CatnipsAuthTokenProvider.setRefreshHandler(null)
    }

    @Test
    fun envelopeKeepsCodeAndMessageAndDropsDataOfAnotherShape() {
        val ok = catnipsJson.decodeFromString(
            BaseResponseDto.serializer(Item.serializer()),
            """{"code":0,"message":"ok","data":{"id":"g1","extra":1}}""",
        )
        // The unknown "extra" key is ignored rather than failing the decode.
        assertEquals(BaseResponseDto(0, "ok", Item("g1")), ok)
        val mismatch = catnipsJson.decodeFromString(
            BaseResponseDto.serializer(Item.serializer()),
            """{"code":40001,"message":"bad","data":{"title":"no id"}}""",
        )
        // Data of the wrong shape becomes null while code and message are kept, instead of
        // throwing.
        assertEquals(BaseResponseDto<Item>(40001, "bad", null), mismatch)
    }

    @Test
    fun paginationTakesTheFirstListKeyAndNestedOrDerivedPaging() {
        val serializer = BasePaginationDto.serializer(Item.serializer())
        val nested = catnipsJson.decodeFromString(
            serializer,
            """{"items":[{"id":"b"}],"list":[{"id":"a"}],"pagination":{"page":2,"limit":1,"total":5,"has_more":false,"hasMore":true}}""",
        )
        // "list" is taken over "items" even though items comes first in the JSON. Paging is read
        // from the nested pagination object, where has_more wins over hasMore.
        assertEquals(BasePaginationDto(listOf(Item("a")), 2, 1, 5, false), nested)
        val derived = catnipsJson.decodeFromString(serializer, """{"data":[{"id":"a"},{"id":"b"}],"page":2,"limit":2,"total":5}""")
        // Without a has-more flag, it follows from page × limit < total: 2 × 2 = 4 < 5 gives true.
        assertTrue(derived.hasMore)
        val bare = catnipsJson.decodeFromString(serializer, """{"records":[{"id":"a"}]}""")
        // With only a list, the defaults apply: page 1, limit 20, total equal to the list size of
        // 1, and hasMore false.
        assertEquals(BasePaginationDto(listOf(Item("a")), 1, 20, 1, false), bare)
    }

    @Test
    fun safeApiCallTurnsThrowsIntoFailuresAndMapKeepsThem() = runBlocking {
        val success = safeApiCall(Dispatchers.Unconfined) { 2 }.map { it * 10 }
        assertEquals(AppResult.Success(20), success)

        // An IOException becomes the network message with debugCode "network" and the original
        // cause. map leaves the failure untouched.
        val offline = safeApiCall<Int>(Dispatchers.Unconfined) { throw IOException("reset") }.map { it * 10 }
        val offlineError = (offline as AppResult.Failure).error
        assertEquals("Network unavailable. Please check your connection.", offlineError.message)
        assertEquals("network", offlineError.debugCode)
        assertTrue(offlineError.cause is IOException)

        var seen: String? = null
        // Any other throwable gets the generic message, and its class simple name becomes the
        // debugCode seen by onFailure.
        val broken = safeApiCall<Int>(Dispatchers.Unconfined) { error("boom") }.onFailure { seen = it.debugCode }
        assertEquals("Something went wrong. Please try again.", (broken as AppResult.Failure).error.message)
        assertEquals("IllegalStateException", seen)
    }

    @Test
    fun clientSendsHeadersAndRetriesOnceWithARefreshedToken() {
        // The first reply is an HTTP 401, which triggers the refresh. The second reply is HTTP
        // 200, the MockResponse default; its body's 401 is only an envelope code.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"code":401}"""))
        val config = CatnipsNetworkConfig(
            baseUrl = server.url("/api/v1").toString(),
            commonHeadersProvider = { mapOf("x-platform" to "android", "x-app-did" to "d1") },
        )
        val client = CatnipsNetworkClientFactory.okHttpClient(config)
        CatnipsAuthTokenProvider.accessToken = "old"
        val refreshed = mutableListOf<String?>()
        // The handler receives the stale token it replaces and returns the new one.
        CatnipsAuthTokenProvider.setRefreshHandler { stale -> refreshed += stale; "new" }

        val status = client.newCall(Request.Builder().url(server.url("/api/v1/users/profile")).header("x-app-did", "own").build())
            .execute().use { it.code }

        assertEquals(200, status)
        assertEquals(listOf<String?>("old"), refreshed)
        val first = server.takeRequest()
        assertEquals("Bearer old", first.getHeader("Authorization"))
        assertEquals("android", first.getHeader("x-platform"))
        // The request's own x-app-did overrides the value from commonHeadersProvider, while
        // headers it lacks are still added.
        assertEquals("own", first.getHeader("x-app-did"))
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"))
        // The retry's own auth failure is handed back without a second refresh.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun sseClientResolvesPathsFromTheHostAndSplitsEvents() = runBlocking {
        // The leading ": hello" comment is ignored, and the two data lines join with a newline.
        // The id 7 carries over to the events after it, and an event without data has null. The
        // final "data: tail" is emitted even without a closing blank line.
        server.enqueue(
            MockResponse().setHeader("Content-Type", "text/event-stream").setBody(
                ": hello\n\nevent: message\nid: 7\ndata: {\"a\":1,\ndata: \"b\":2}\n\nevent: keepalive\n\ndata: tail",
            ),
        )
        val config = CatnipsNetworkConfig(baseUrl = server.url("/api/v1/").toString())
        // A path starting with /gateway resolves against the host only, dropping the base URL's
        // /api/v1/ prefix. The map becomes the query string.
        val events = SseClient(config, CatnipsNetworkClientFactory.okHttpClient(config))
            .stream("/gateway/api/v1/creation/game/g1/events", mapOf("full_sync" to "true"))
            .toList()

        assertEquals(
            listOf(
                SseEventData("message", "{\"a\":1,\n\"b\":2}", "7"),
                SseEventData("keepalive", null, "7"),
                SseEventData(null, "tail", "7"),
            ),
            events,
        )
        val request = server.takeRequest()
        assertEquals("/gateway/api/v1/creation/game/g1/events?full_sync=true", request.path)
        assertEquals("text/event-stream", request.getHeader("Accept"))
        // The stream request carries no body.
        assertNull(request.body.size.takeIf { it > 0 })
    }
}
