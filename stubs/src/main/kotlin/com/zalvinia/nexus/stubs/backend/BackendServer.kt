// Stand-in for the app's backend and for Supabase auth, used for running and testing the app here:
// the HTTP server, the router, the envelope and the event-stream plumbing.
package com.zalvinia.nexus.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** An error answered as `{code,message,data:null}` with the same HTTP status. */
class ApiError(val status: Int, msg: String) : RuntimeException(msg)

/** A raw answer (static files, un-enveloped JSON, 204). */
class Reply(val status: Int, val type: String, val bytes: ByteArray)

/** Un-enveloped JSON (GoTrue answers, game status). */
fun bare(o: JsonElement, status: Int = 200) = Reply(status, "application/json; charset=utf-8", o.toString().toByteArray())

/** The handler wrote the answer itself (event streams). */
object Handled

class Call(val ex: HttpExchange, val st: State, val params: Map<String, String>) {
    val body: ByteArray = ex.requestBody.readBytes()
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }
    val json: JsonObject by lazy { parseJson(String(body, Charsets.UTF_8)) as? JsonObject ?: JsonObject(emptyMap()) }
    val bearer: String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
    val me: User? by lazy { st.userForToken(bearer) }
    fun user(): User = me ?: throw ApiError(401, "unauthorized")
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun p(name: String): String = params.getValue(name)
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    fun page(): Int = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    fun limit(def: Int = 20): Int = q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: def
}

class Route(val method: String, val parts: List<String>, val free: Boolean, val h: (Call) -> Any?)

class Router {
    private val routes = mutableListOf<Route>()
    /** [free] handlers run outside the state lock (they lock for themselves). */
    fun on(method: String, pattern: String, free: Boolean = false, h: (Call) -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), free, h)
    }
    internal fun match(method: String, path: String): Pair<Route, Map<String, String>>? {
        val segs = path.trim('/').split('/')
        for (r in routes) {
            if (r.method != method || r.parts.size != segs.size) continue
            val params = mutableMapOf<String, String>()
            if (r.parts.indices.all { i ->
                    val p = r.parts[i]
                    if (p.startsWith("{")) { params[p.trim('{', '}')] = segs[i]; true } else p == segs[i]
                }) return r to params
        }
        return null
    }
}

class BackendServer private constructor(private val http: HttpServer, private val st: State, private val pool: java.util.concurrent.ExecutorService) {
    val url: String get() = st.url

    fun stop() {
        http.stop(0); pool.shutdownNow(); st.sched.shutdownNow()
    }

    fun codeFor(email: String): String? = synchronized(st) { st.codeFor(email) }

    /** Test only: the user's sessions expire; with [refuseRefresh] their refresh tokens are refused as well. */
    fun expireSessions(email: String, refuseRefresh: Boolean = false) = synchronized(st) { st.expireSessions(email, refuseRefresh) }

    /** Test only: a device that registers as [sentId] is answered with the server's own [canonicalId]. */
    fun canonicalDeviceId(sentId: String, canonicalId: String) = synchronized(st) {
        st.devices.getOrPut(sentId) { mutableMapOf() }["canonical_id"] = canonicalId
    }

    /** What the server keeps of a device (its user, push token, acquisition), for tests to read. */
    fun device(id: String): Map<String, Any?>? = synchronized(st) { st.devices[id]?.toMap() }

    /** Test only: runs with each request's path once its answer is made, before it is sent, as a slow network would hold it. */
    var beforeReply: (String) -> Unit by st::beforeReply

    /** Ends the open event streams of a game, as a dropped connection would. */
    fun dropStreams(gameId: String) = synchronized(st) { st.games[gameId]?.subs?.forEach { it.offer(END) } }

    /** How many event streams of a game are open. */
    fun openStreams(gameId: String): Int = synchronized(st) { st.games[gameId]?.subs?.size ?: 0 }

    companion object {
        fun start(port: Int = 0, stepDelayMs: Long = 300): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 64)
            val st = State("http://127.0.0.1:${http.address.port}", stepDelayMs)
            val router = Router().apply {
                authRoutes(st); userRoutes(st); notificationRoutes(st); assetRoutes(st)
                commentRoutes(st); gameRoutes(st); feedRoutes(st); relayRoutes(st); staticRoutes(st)
            }
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
            http.executor = pool
            http.createContext("/") { ex -> serve(ex, st, router) }
            http.start()
            return BackendServer(http, st, pool)
        }

        private fun serve(ex: HttpExchange, st: State, router: Router) {
            try {
                // the raw target: URI.path would read a leading "//x" as a host
                val raw = ex.requestURI.toString().substringBefore('?').replace(Regex("^[a-zA-Z]+://[^/]*"), "")
                val path = URLDecoder.decode(raw.replace("+", "%2B"), Charsets.UTF_8).replace(Regex("/{2,}"), "/")
                val method = ex.requestMethod.uppercase().let { if (it == "HEAD") "GET" else it }
                val (route, params) = router.match(method, path) ?: throw ApiError(404, "not found: ${ex.requestMethod} $path")
                val call = Call(ex, st, params)
                val result = if (route.free) route.h(call) else synchronized(st) { route.h(call) }
                st.beforeReply(path)
                when (result) {
                    Handled -> return
                    is Reply -> send(ex, result.status, result.type, result.bytes)
                    is JsonElement -> sendJson(ex, 200, obj("code" to 200, "message" to "ok", "data" to result))
                    else -> sendJson(ex, 200, obj("code" to 200, "message" to "ok", "data" to obj()))
                }
            } catch (e: ApiError) {
                sendJson(ex, e.status, obj("code" to e.status, "message" to e.message, "data" to JsonNull))
            } catch (e: AuthError) {
                sendJson(ex, e.status, obj("error_code" to e.code, "msg" to e.message).add(*e.extra))
            } catch (e: IOException) {
                ex.close()
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { sendJson(ex, 500, obj("code" to 500, "message" to (e.message ?: "error"), "data" to JsonNull)) }
            }
        }

        private fun sendJson(ex: HttpExchange, status: Int, body: JsonObject) =
            send(ex, status, "application/json; charset=utf-8", body.toString().toByteArray())

        private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
            ex.responseHeaders.set("Content-Type", type)
            if (status == 204 || ex.requestMethod == "HEAD") ex.sendResponseHeaders(status, -1)
            else { ex.sendResponseHeaders(status, bytes.size.toLong()); ex.responseBody.write(bytes) }
            ex.close()
        }
    }
}

/** Formats one event-stream frame. */
fun sseFrame(event: String, data: JsonElement): String = "event: $event\ndata: $data\n\n"

/**
 * Opens an event stream on [c], writes [initial], then relays frames from [queue] with keepalives until
 * the client goes away, [queue] yields [END], or the server stops. [onClose] runs under the state lock.
 */
fun streamEvents(c: Call, initial: List<String>, queue: BlockingQueue<String>, onClose: () -> Unit): Handled {
    val ex = c.ex
    ex.responseHeaders.set("Content-Type", "text/event-stream")
    ex.responseHeaders.set("Cache-Control", "no-cache")
    try {
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        initial.forEach { out.write(it.toByteArray()) }
        out.flush()
        while (true) {
            val f = queue.poll(10, TimeUnit.SECONDS) ?: sseFrame("keepalive", obj("code" to 1500))
            if (f === END) break
            out.write(f.toByteArray()); out.flush()
        }
    } catch (_: IOException) {
    } catch (_: InterruptedException) {
    } finally {
        synchronized(c.st) { onClose() }
        runCatching { ex.responseBody.close() }
        ex.close()
    }
    return Handled
}

val END = String(charArrayOf('\u0000'))

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Backend stand-in (with the Supabase auth stand-in under /auth/v1) listening on ${server.url}")
    Thread.currentThread().join()
}
