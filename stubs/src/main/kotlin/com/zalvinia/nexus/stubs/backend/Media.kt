// Stand-in for the app's backend, used for running and testing the app here: the placeholder files it
// makes itself (solid-colour PNGs, tone WAVs, plain game pages) and the static file routes.
package com.zalvinia.nexus.stubs.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.sin

/**
 * Generates placeholder media from a seed: the seed's hash picks a mid-bright colour for 512x512
 * solid PNGs, which are cached per seed, and a pitch for 8 kHz 8-bit mono WAV tones; game pages
 * are HTML files with escaped text. The routes map file names back to seeds, read a WAV's length
 * from a trailing "-<seconds>s" in its name, default 2 seconds, and look up games, templates and
 * uploads in State, answering 404 when absent.
 */
object Media {
    private val pngs = ConcurrentHashMap<String, ByteArray>()

    /** r, g, b of a mid-bright colour picked by the seed. */
    fun colour(seed: String): IntArray = seed.hashCode().let { h -> intArrayOf(64 + (h and 0x7f), 64 + ((h shr 8) and 0x7f), 64 + ((h shr 16) and 0x7f)) }

    /** A 512x512 solid-colour PNG. */
    fun png(seed: String): ByteArray = pngs.getOrPut(seed) {
        val (r, g, b) = colour(seed)
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z -> repeat(512) { z.write(0); repeat(512) { z.write(r); z.write(g); z.write(b) } } }
        val out = ByteArrayOutputStream(); val data = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size); data.write(type.toByteArray()); data.write(body)
            data.writeInt(CRC32().apply { update(type.toByteArray()); update(body) }.value.toInt())
        }
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(512); writeInt(512); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
        chunk("IDAT", raw.toByteArray()); chunk("IEND", ByteArray(0))
        out.toByteArray()
    }

    private const val RATE = 8000
    fun wavSize(seconds: Double) = 44 + (RATE * seconds).toInt()

    /** An 8-bit mono tone; the pitch comes from the seed. */
    fun wav(seed: String, seconds: Double): ByteArray {
        val n = wavSize(seconds) - 44
        val hz = 220 + (seed.hashCode() and 0x1ff)
        val out = ByteArrayOutputStream()
        fun le(v: Int, bytes: Int) = repeat(bytes) { out.write((v shr (8 * it)) and 0xff) }
        out.write("RIFF".toByteArray()); le(36 + n, 4); out.write("WAVEfmt ".toByteArray())
        le(16, 4); le(1, 2); le(1, 2); le(RATE, 4); le(RATE, 4); le(1, 2); le(8, 2)
        out.write("data".toByteArray()); le(n, 4)
        repeat(n) { out.write((128 + 60 * sin(2 * Math.PI * hz * it / RATE)).toInt()) }
        return out.toByteArray()
    }

    fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** A plain playable page showing the title and the prompt, with a tap counter. */
    fun page(title: String?, text: String, seed: String): ByteArray {
        val (r, g, b) = colour(seed); val bg = "#%02x%02x%02x".format(r, g, b)
        return """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${esc(title)}</title><style>body{margin:0;min-height:100vh;display:flex;flex-direction:column;align-items:center;justify-content:center;
background:$bg;color:#fff;font-family:sans-serif;text-align:center}button{font-size:24px;padding:12px 32px}</style></head>
<body><h1>${esc(title ?: "Untitled")}</h1><p>${esc(text)}</p><button id="b">Tap</button><p id="n">0</p>
<script>var n=0;document.getElementById('b').onclick=function(){document.getElementById('n').textContent=++n}</script></body></html>""".toByteArray()
    }
}

fun Router.staticRoutes(st: State) {
    on("GET", "/static/img/{name}") { c -> Reply(200, "image/png", Media.png(c.p("name").removeSuffix(".png"))) }
    on("GET", "/static/sound/{name}") { c ->
        val seed = c.p("name").removeSuffix(".wav")
        Reply(200, "audio/wav", Media.wav(seed, Regex("-([0-9.]+)s$").find(seed)?.groupValues?.get(1)?.toDoubleOrNull() ?: 2.0))
    }
    // Not a playable video: the stand-in makes no real clips.
    on("GET", "/static/clip/{name}") { c -> Reply(200, "video/mp4", "placeholder clip ${c.p("name")}".toByteArray()) }
    on("GET", "/static/game/{id}/{ver}") { c ->
        val g = st.games[c.p("id")] ?: throw ApiError(404, "no game")
        val v = c.p("ver").removeSuffix(".html").toIntOrNull() ?: g.version
        Reply(200, "text/html; charset=utf-8", Media.page(g.title, g.prompts[v] ?: g.prompt, "${g.id}-$v"))
    }
    on("GET", "/static/template/{id}") { c ->
        val t = st.templates.find { it.str("id") == c.p("id").removeSuffix(".html") } ?: throw ApiError(404, "no template")
        Reply(200, "text/html; charset=utf-8", Media.page(t.str("title"), t.str("prompt") ?: "", t.str("id")!!))
    }
    on("GET", "/static/files/{key}/{name}") { c ->
        val (type, bytes) = st.files["${c.p("key")}/${c.p("name")}"] ?: throw ApiError(404, "no file")
        Reply(200, type, bytes)
    }
}
