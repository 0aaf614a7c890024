// Stand-in for the app's backend, used for running and testing the app here: uploads (multipart),
// the user's assets, memes, sounds, photo cutouts and the scripted image/video generation streams.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonElement
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import javax.imageio.ImageIO
import kotlin.math.abs

class Part(val name: String?, val filename: String?, val type: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** Splits a multipart/form-data body into its parts. */
fun Call.parts(): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(header("Content-Type") ?: "")?.groupValues?.get(1) ?: return emptyList()
    return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).mapNotNull { raw ->
        val chunk = raw.removePrefix("\r\n")
        val sep = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val head = chunk.substring(0, sep)
        fun attr(n: String) = Regex("(?:^|[;\\s])$n=\"([^\"]*)\"", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
        val type = Regex("content-type:\\s*([^\\r\\n]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)?.trim()
        Part(attr("name"), attr("filename"), type, chunk.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

/** Width and height of a PNG or JPEG, when they can be read from its header. */
private fun imageSize(b: ByteArray): Pair<Int, Int>? {
    fun u16(i: Int) = ((b[i].toInt() and 0xff) shl 8) or (b[i + 1].toInt() and 0xff)
    if (b.size > 24 && b[1] == 'P'.code.toByte() && b[2] == 'N'.code.toByte()) return (u16(16) shl 16 or u16(18)) to (u16(20) shl 16 or u16(22))
    var i = 2
    while (b.size > 2 && b[0] == 0xFF.toByte() && i + 9 < b.size) {
        val marker = b[i + 1].toInt() and 0xff
        if (marker in 0xC0..0xC3) return u16(i + 7) to u16(i + 5)
        i += 2 + u16(i + 2)
    }
    return null
}

private fun mimeOf(name: String?, given: String?): String {
    if (given != null && given != "application/octet-stream") return given
    return when (name?.substringAfterLast('.', "")?.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "gif" -> "image/gif"; "webp" -> "image/webp"
        "mp4" -> "video/mp4"; "mov" -> "video/quicktime"; "webm" -> "video/webm"
        "mp3" -> "audio/mpeg"; "m4a", "aac" -> "audio/aac"; "wav" -> "audio/wav"
        else -> given ?: "application/octet-stream"
    }
}

/**
 * The background removal: the pixels joined to the image's edge in about the top-left corner's
 * colour turn transparent. Null when the bytes are no image.
 */
private fun cutout(bytes: ByteArray): ByteArray? {
    val src = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
    val w = src.width; val h = src.height
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { createGraphics().apply { drawImage(src, 0, 0, null); dispose() } }
    val bg = img.getRGB(0, 0)
    fun near(c: Int) = (0..2).all { s -> abs(((c shr (8 * s)) and 0xff) - ((bg shr (8 * s)) and 0xff)) <= 24 }
    val todo = ArrayDeque<Int>()
    for (x in 0 until w) { todo += x; todo += (h - 1) * w + x }
    for (y in 0 until h) { todo += y * w; todo += y * w + w - 1 }
    while (todo.isNotEmpty()) {
        val i = todo.removeLast(); val x = i % w; val y = i / w
        val c = img.getRGB(x, y)
        if (c ushr 24 == 0 || !near(c)) continue
        img.setRGB(x, y, 0)
        if (x > 0) todo += i - 1; if (x < w - 1) todo += i + 1; if (y > 0) todo += i - w; if (y < h - 1) todo += i + w
    }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

fun State.upload(owner: User, part: Part, type: String?): Asset {
    val mime = mimeOf(part.filename, part.type)
    val kind = type ?: when { mime.startsWith("video/") -> "video"; mime.startsWith("audio/") -> "audio"; else -> "photo" }
    val a = addAsset(owner.id, kind, mime, storeFile(part.filename, mime, part.bytes), part.bytes.size.toLong())
    a.title = part.filename
    if (mime.startsWith("image/")) imageSize(part.bytes)?.let { (w, h) -> a.width = w; a.height = h }
    if (mime.startsWith("video/")) { a.width = 720; a.height = 1280; a.duration = 5.0 }
    if (mime.startsWith("audio/")) a.duration = 5.0
    return a
}

fun Router.assetRoutes(st: State) {
    fun Call.file() = parts().let { ps -> ps.firstOrNull { it.filename != null } ?: ps.firstOrNull { it.name == "file" } } ?: throw ApiError(400, "no file part")
    fun memes(viewer: User?) = st.assets.values.filter { it.type == "meme" && it.ownerId == null } +
        st.savedMemes[viewer?.id].orEmpty().mapNotNull { st.assets[it] }

    on("GET", "/api/v1/assets/memes/my") { c -> paged(st.savedMemes[c.user().id].orEmpty().reversed().mapNotNull { st.assets[it] }, c) { st.assetJson(it) } }
    on("GET", "/api/v1/assets/memes/recommend") { c -> paged(memes(null), c) { st.assetJson(it) } }
    on("POST", "/api/v1/assets/memes/search") { c ->
        val q = c.json.str("content")?.trim().orEmpty()
        val all = memes(c.me).distinctBy { it.id }.filter { q.isEmpty() || (it.title ?: "").contains(q, true) }
        val page = c.json.int("page")?.coerceAtLeast(1) ?: 1; val limit = c.json.int("limit")?.coerceIn(1, 100) ?: 20
        pageObj(all.drop((page - 1) * limit).take(limit).map { st.assetJson(it) }, page, limit, all.size)
    }
    on("POST", "/api/v1/assets/memes/save") { c ->
        val me = c.user()
        val a = st.assets[c.json.str("source_asset_id", "asset_id")] ?: throw ApiError(404, "asset not found")
        st.savedMemes.getOrPut(me.id) { mutableListOf() }.apply { remove(a.id); add(a.id) }
        obj("asset" to st.assetJson(a), "saved" to true)
    }
    on("DELETE", "/api/v1/assets/memes/save/{assetId}") { c ->
        obj("asset_id" to c.p("assetId"), "deleted" to (st.savedMemes[c.user().id]?.remove(c.p("assetId")) == true))
    }
    on("POST", "/api/v1/assets/upload") { c ->
        val me = c.user(); val ps = c.parts()
        val cut = ps.find { it.name == "cutout" }?.text?.trim() == "true"
        val file = c.file().let { f -> if (cut) cutout(f.bytes)?.let { Part(f.name, "cutout.png", "image/png", it) } ?: f else f }
        val a = st.upload(me, file, ps.find { it.name == "asset_type" }?.text?.trim()?.ifBlank { null })
        if (cut) a.subType = "cutout"
        st.assetJson(a)
    }
    on("POST", "/api/v1/assets/usage") { c ->
        val me = c.user()
        c.json.arr("asset_ids")?.strings()?.forEach { id -> st.assets[id]?.takeIf { it.ownerId == me.id || it.ownerId == null }?.lastUsed = st.now() }
        obj()
    }
    on("POST", "/api/v1/assets/watermark") { c -> c.user(); val f = c.file(); obj("watermarked_url" to st.storeFile(f.filename, mimeOf(f.filename, f.type), f.bytes)) }
    on("POST", "/api/v1/assets/extract-audio") { c ->
        val me = c.user(); val f = c.file()
        val id = st.newId("a"); val title = f.filename?.substringBeforeLast('.') ?: "audio"
        st.addAsset(me.id, "audio", "audio/wav", st.sound("$id-3.0s"), Media.wavSize(3.0).toLong(), id).apply { duration = 3.0; this.title = title }
            .let { st.assetJson(it) }
    }
    on("GET", "/api/v1/assets") { c ->
        val me = c.user()
        val types = (c.q("types") ?: c.q("type"))?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
        val recent = c.q("scene") == "RECENT_USED_ASSETS"
        val list = st.assets.values.filter { a ->
            a.ownerId == me.id && (types == null || a.type in types) && (c.q("sub_type") == null || a.subType == c.q("sub_type")) && (!recent || a.lastUsed > 0)
        }.sortedByDescending { if (recent) it.lastUsed else it.createdAt }
        paged(list, c) { st.assetJson(it) }
    }
    on("DELETE", "/api/v1/assets/{assetId}") { c ->
        val me = c.user()
        obj("asset_id" to c.p("assetId"), "deleted" to (st.assets[c.p("assetId")]?.takeIf { it.ownerId == me.id }?.let { st.assets.remove(it.id) } != null))
    }
    on("DELETE", "/api/v1/assets") { c ->
        val me = c.user()
        val ids = (c.json.arr("asset_ids", "assets")?.strings() ?: c.q("asset_ids")?.split(',')).orEmpty()
        val results = ids.map { id ->
            val ok = st.assets[id]?.takeIf { it.ownerId == me.id }?.let { st.assets.remove(id) } != null
            obj("asset_id" to id, "deleted" to ok, "reason" to if (ok) null else "NOT_FOUND")
        }
        val n = results.count { it.bool("deleted") == true }
        obj("requested" to ids.size, "deleted" to n, "failed" to ids.size - n, "results" to results)
    }

    // sounds catalogue
    on("GET", "/api/v1/sounds") { c ->
        paged(st.assets.values.filter { it.type == "audio" && it.ownerId == null && (c.q("type") == null || it.category == c.q("type")) }, c) { st.assetJson(it) }
    }

    // image / video generation: task_created → content_ready → done, then the stream closes
    fun generate(c: Call, video: Boolean): Any {
        val q = LinkedBlockingQueue<String>()
        val taskId: String
        synchronized(st) {
            val me = c.user()
            val prompt = c.json.str("prompt") ?: ""
            val refs = c.json.arr("asset_ids")?.strings() ?: listOfNotNull(c.json.str("asset_id"))
            taskId = st.newId("task")
            st.later(2) {
                val made = if (video) {
                    val ref = refs.firstNotNullOfOrNull { st.assets[it] }?.takeIf { it.mime.startsWith("video/") }
                    listOf(st.addAsset(me.id, "ai_video", "video/mp4", ref?.url ?: st.clip(taskId), ref?.size ?: 32).apply { width = 720; height = 1280; duration = 5.0 })
                } else listOf("ai_image_full", "ai_image_cutout").map { sub ->
                    st.imageAsset(me.id, "ai_image", "$taskId-$sub").apply { subType = sub }
                }
                made.forEach { it.prompt = prompt; it.refs = refs; it.title = prompt.take(40).ifBlank { null } }
                q += sseFrame("content_ready", wrap(obj("task_id" to taskId, "assets" to made.map { st.assetJson(it) })))
                q += sseFrame("done", wrap(obj("task_id" to taskId)))
                q += END
            }
        }
        return streamEvents(c, listOf(sseFrame("task_created", wrap(obj("asset_id" to taskId, "task_id" to taskId)))), q) {}
    }
    on("POST", "/api/v1/ai/image/generate", free = true) { c -> generate(c, false) }
    on("POST", "/api/v1/ai/video/generate", free = true) { c -> generate(c, true) }
}

fun wrap(data: JsonElement, version: Any? = null) = obj("code" to 200, "message" to "ok", "version" to version, "data" to data)
