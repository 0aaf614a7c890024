// Stand-in for the app's backend and for Supabase auth, used for running and testing the app here:
// the in-memory state, the seed loader and the JSON shapes shared by several endpoints.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Holds the whole server in memory: users, sessions, games with their versions and conversation
 * items, comments, assets, notes and uploaded files, all filled at construction from the bundled
 * seed.json, which must exist and carry users and games or construction fails. Seeded games start
 * published at version 1 with a user message and a finished generation item. Endpoints build their
 * answers through shared shapes such as gameJson, feedItem and assetJson, whose media URLs point
 * back at this server's static routes. later runs each delayed job on one daemon thread,
 * stepDelayMs per step, holding the State's monitor and printing any failure instead of throwing
 * it.
 */
class User(val id: String, var email: String, var password: String, var confirmed: Boolean, var provider: String, var username: String) {
    var bio = ""; var avatar: String? = null; val createdAt = System.currentTimeMillis()
}

class Session(val userId: String, val exp: Long)

class Item(var json: JsonObject, var updated: Long) {
    val id: String get() = json.str("message_id")!!
    val ts: Long get() = json["ts"]!!.let { (it as JsonPrimitive).long }
}

class Game(val id: String, var ownerId: String, var title: String?, val createdAt: Long) {
    var status = "pending"; var version = 0; var published = false; var savedDraft = false; var pinned = false
    var sourceGameId: String? = null; var sharedCount = 0; var views = 0; var publishedAt = createdAt
    val prompts = mutableMapOf<Int, String>()
    val likes = mutableSetOf<String>()
    var blocks = JsonArray(emptyList())
    val slots = linkedMapOf<String, JsonObject>()
    val items = mutableListOf<Item>(); var convStatus = "normal"; var lastTs = 0L
    val subs = CopyOnWriteArrayList<BlockingQueue<String>>()
    var run = 0; var failNext = false
    val prompt: String get() = prompts[version] ?: prompts.values.lastOrNull() ?: ""
}

class Comment(
    val id: String, val gameId: String, val authorId: String, val parentId: String?, val replyToCommentId: String?,
    val replyToUserId: String?, val text: String?, val assetIds: List<String>, val localId: String?, val createdAt: Long,
) { val likes = mutableSetOf<String>() }

class Asset(val id: String, var ownerId: String?, val type: String, val url: String, val mime: String, val size: Long) {
    var subType: String? = null; var width = 512; var height = 512; var duration = 0.0; var thumbnail: String? = null
    var title: String? = null; var category: String? = null; var prompt: String? = null; var refs = listOf<String>()
    val createdAt = System.currentTimeMillis(); var lastUsed = 0L
}

class Note(val id: String, val to: String, val type: String, val actorId: String?, val gameId: String?, val commentId: String?, val text: String) {
    val createdAt = System.currentTimeMillis(); var read = false
}

class State(val url: String, val stepDelayMs: Long) {
    val sched: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-agent").apply { isDaemon = true } }
    val rnd = SecureRandom()
    @Volatile var beforeReply: (String) -> Unit = {}
    val users = linkedMapOf<String, User>()
    val sessions = mutableMapOf<String, Session>()
    val refreshTokens = mutableMapOf<String, String>()
    val codes = mutableMapOf<String, MutableMap<String, String>>()
    val latestCode = mutableMapOf<String, String>()
    val resetTickets = mutableMapOf<String, String>()
    val follows = linkedSetOf<Pair<String, String>>()
    val blocks = linkedMapOf<Pair<String, String>, Long>()
    val games = linkedMapOf<String, Game>()
    val comments = linkedMapOf<String, Comment>()
    val assets = linkedMapOf<String, Asset>()
    val savedMemes = mutableMapOf<String, MutableList<String>>()
    val notes = mutableListOf<Note>()
    val devices = mutableMapOf<String, MutableMap<String, Any?>>()
    val reports = mutableListOf<JsonObject>()
    val files = mutableMapOf<String, Pair<String, ByteArray>>()
    val snapshots = mutableMapOf<String, Pair<List<String>, Int>>()
    val templates = mutableListOf<JsonObject>()
    var reasons = JsonObject(emptyMap()); var quickReplies = JsonArray(emptyList())

    init { loadSeed() }

    fun now() = System.currentTimeMillis()
    fun newId(prefix: String) = prefix + "-" + UUID.randomUUID().toString().take(13)
    fun userByEmail(email: String?) = users.values.find { it.email.equals(email?.trim(), true) }
    fun userForToken(token: String?): User? =
        sessions[token ?: return null]?.takeIf { it.exp * 1000 > now() }?.let { users[it.userId] }

    fun newCode(email: String, kind: String): String {
        val code = (rnd.nextInt(900000) + 100000).toString()
        codes.getOrPut(email.lowercase()) { mutableMapOf() }[kind] = code
        latestCode[email.lowercase()] = code
        println("[stub] $kind code for $email: $code")
        return code
    }
    fun codeFor(email: String) = latestCode[email.trim().lowercase()]

    // URLs of the placeholders this server makes itself
    fun img(seed: String) = "$url/static/img/$seed.png"
    fun sound(seed: String) = "$url/static/sound/$seed.wav"
    fun clip(seed: String) = "$url/static/clip/$seed.mp4"
    fun pageUrl(g: Game, v: Int = g.version) = "$url/static/game/${g.id}/$v.html"
    fun cover(g: Game) = img("cover-${g.id}-v${g.version}")

    fun following(a: String?, b: String) = a != null && (a to b) in follows
    fun blocked(viewer: String?, author: String) = viewer != null && (viewer to author) in blocks
    fun commentCount(g: Game) = comments.values.count { it.gameId == g.id }
    fun visibleGames(viewer: User?) = games.values.filter { it.published && it.status != "deleted" && !blocked(viewer?.id, it.ownerId) }
        .sortedWith(compareByDescending<Game> { it.pinned }.thenByDescending { it.publishedAt })

    fun notify(to: String, actor: User?, type: String, game: Game? = null, commentId: String? = null, text: String) {
        if (actor?.id == to || users[to] == null || (actor != null && blocked(to, actor.id))) return
        notes += Note(newId("n"), to, type, actor?.id, game?.id, commentId, text)
    }

    // shared JSON shapes
    fun author(u: User?): JsonObject = if (u == null) obj("id" to "deleted", "user_id" to "deleted", "name" to "Deleted user", "username" to "Deleted user") else
        obj("id" to u.id, "user_id" to u.id, "name" to u.username, "username" to u.username, "display_name" to u.username, "avatar" to u.avatar, "avatar_url" to u.avatar)

    fun profile(u: User, viewer: User?): JsonObject {
        val mine = games.values.filter { it.ownerId == u.id && it.status != "deleted" }
        return author(u).add(
            "bio" to u.bio, "email" to if (viewer?.id == u.id) u.email else null,
            "followers_count" to follows.count { it.second == u.id }, "following_count" to follows.count { it.first == u.id },
            "is_followed" to following(viewer?.id, u.id), "blocked_by_me" to blocked(viewer?.id, u.id),
            "likes_count" to mine.sumOf { it.likes.size }, "posts_count" to mine.count { it.published }, "task_count" to mine.count { !it.published },
        )
    }

    fun followUser(u: User, viewer: User?) = author(u).add("bio" to u.bio, "is_following" to following(viewer?.id, u.id))

    fun remixJson(g: Game, viewer: User?): JsonObject? {
        val remixes = games.values.filter { it.sourceGameId == g.id && it.published && it.status != "deleted" }
        if (g.sourceGameId == null && remixes.isEmpty() && g.slots.isEmpty()) return null
        return obj(
            "count" to remixes.size, "viewer_has_remixed" to remixes.any { it.ownerId == viewer?.id },
            "avatars" to g.slots.values.mapNotNull { it.str("cover_url", "thumbnail_url", "asset_url") }, "assets" to g.slots,
        )
    }

    fun gameJson(g: Game, viewer: User?): JsonObject {
        val ready = g.version > 0 && g.status != "pending"
        return obj(
            "id" to g.id, "game_id" to g.id, "agent_game_id" to "agent-${g.id}", "status" to g.status,
            "is_final_status" to (g.status in setOf("completed", "published", "failed", "cancelled", "deleted")),
            "title" to g.title, "prompt" to g.prompt, "html_url" to if (ready) pageUrl(g) else null, "cover_url" to if (ready) cover(g) else null,
            "pkg_url" to null, "created_at" to iso(g.createdAt), "author" to author(users[g.ownerId]),
            "is_liked" to (viewer != null && viewer.id in g.likes), "is_followed" to following(viewer?.id, g.ownerId),
            "likes_count" to g.likes.size, "comments_count" to commentCount(g), "shared_count" to g.sharedCount,
            "current_version" to g.version.toString(), "relay" to null, "remix" to remixJson(g, viewer),
            "is_original" to (g.sourceGameId == null), "tweaks" to null, "is_draft" to !g.published, "source_game_id" to g.sourceGameId,
        )
    }

    fun feedItem(g: Game, viewer: User?): JsonObject {
        val src = g.sourceGameId?.let { games[it] }
        return gameJson(g, viewer).add(
            "version_id" to "${g.id}:v${g.version}", "item_type" to "content", "render_variant" to if (g.pinned) "pinned" else "recommended",
            "landing_url" to null, "content_id" to g.id, "feed_id" to g.id,
            "parent_remix" to src?.let { obj("content_id" to it.id, "title" to it.title, "cover_url" to cover(it), "author" to author(users[it.ownerId]), "available" to (it.published && it.status != "deleted")) },
        )
    }

    fun assetJson(a: Asset): JsonObject {
        val video = obj("width" to a.width, "height" to a.height, "duration" to a.duration.toInt(), "thumbnail_url" to (a.thumbnail ?: img("thumb-${a.id}")),
            "title" to a.title, "sub_type" to a.subType, "reference_asset_url" to a.url)
        val photo = obj("width" to a.width, "height" to a.height, "title" to a.title, "sub_type" to a.subType, "is_animated" to false,
            "reference_asset_id" to a.id, "reference_asset_url" to a.url)
        return obj(
            "asset_id" to a.id, "id" to a.id, "asset_type" to a.type, "sub_type" to a.subType, "asset_url" to a.url, "mime_type" to a.mime,
            "file_size" to a.size, "title" to a.title, "created_at" to iso(a.createdAt),
            "photo_meta" to if (a.mime.startsWith("image/")) photo else null,
            "ai_image_meta" to if (a.type == "ai_image") photo else null,
            "video_meta" to if (a.mime.startsWith("video/")) video else null,
            "ai_video_meta" to if (a.type == "ai_video") video else null,
            "audio_meta" to if (a.mime.startsWith("audio/")) obj("duration" to a.duration, "title" to a.title, "thumbnail_url" to a.thumbnail) else null,
            "generation_info" to a.prompt?.let { p ->
                obj("prompt" to p, "reference_assets" to a.refs.mapNotNull { assets[it] }.map { obj("asset_id" to it.id, "asset_type" to it.type, "asset_url" to it.url, "mime_type" to it.mime) })
            },
        )
    }

    fun addAsset(owner: String?, type: String, mime: String, url: String, size: Long, id: String = newId("a")) =
        Asset(id, owner, type, url, mime, size).also { assets[id] = it }

    fun imageAsset(owner: String?, type: String, seed: String) = addAsset(owner, type, "image/png", img(seed), Media.png(seed).size.toLong())

    /** Stores an uploaded file and answers the URL it is served at. */
    fun storeFile(name: String?, type: String?, bytes: ByteArray): String {
        val safe = (name ?: "upload").replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "upload" }
        val key = "${UUID.randomUUID()}/$safe"
        files[key] = (type ?: "application/octet-stream") to bytes
        return "$url/static/files/$key"
    }

    private fun loadSeed() {
        val seed = parseJson(javaClass.getResourceAsStream("/seed.json")!!.readBytes().decodeToString()) as JsonObject
        seed.arr("users")!!.forEach { e ->
            val o = e as JsonObject
            users[o.str("id")!!] = User(o.str("id")!!, o.str("email")!!, o.str("password")!!, true, "email", o.str("username")!!)
                .apply { bio = o.str("bio") ?: ""; avatar = img("avatar-$id") }
        }
        seed.arr("follows")?.forEach { val p = (it as JsonArray).strings(); follows += p[0] to p[1] }
        seed.arr("games")!!.forEachIndexed { i, e ->
            val o = e as JsonObject
            val g = Game(o.str("id")!!, o.str("owner")!!, o.str("title"), now() - (o.int("hours_ago") ?: i) * 3_600_000L)
            g.prompts[1] = o.str("prompt")!!; g.version = 1; g.status = "published"; g.published = true; g.pinned = o.bool("pinned") == true
            g.sourceGameId = o.str("source")
            g.likes += o.arr("likes")?.strings().orEmpty()
            g.blocks = JsonArray(listOf(obj("type" to "text", "data" to obj("content" to g.prompt))))
            g.lastTs = g.createdAt
            g.items += Item(obj("message_id" to "${g.id}-u0", "ts" to g.createdAt, "role" to "user", "is_user" to true, "blocks" to g.blocks), g.createdAt)
            g.items += Item(obj("message_id" to "${g.id}-g1", "ts" to g.createdAt + 1, "role" to "assistant", "message_type" to "generation",
                "generation" to obj("phase" to "finish", "title" to "Game ready"), "game" to convGame(g)), g.createdAt + 1)
            games[g.id] = g
        }
        seed.arr("comments")?.forEachIndexed { i, e ->
            val o = e as JsonObject
            val id = "c-seed-$i"
            comments[id] = Comment(id, o.str("game")!!, o.str("author")!!, null, null, null, o.str("text"), emptyList(), null, now() - (20 - i) * 60_000L)
        }
        seed.arr("templates")?.forEach { e ->
            val o = e as JsonObject; val id = o.str("id")!!
            val reqs = o.arr("requirements").orEmpty().map { r ->
                val key = (r as JsonObject).str("input_key")!!
                val a = imageAsset(null, "photo", "tpl-$id-$key").apply { title = r.str("title") }
                obj("asset_id" to a.id, "asset_url" to a.url, "cover_url" to a.url, "input_key" to key, "title" to a.title)
            }
            val video = o.str("media_type") == "video"
            templates += obj(
                "id" to id, "title" to o.str("title"), "description" to o.str("description"), "prompt" to o.str("prompt"),
                "html_url" to "$url/static/template/$id.html", "cover_url" to img("tpl-$id"), "pkg_url" to null,
                "cover_media" to obj("media_type" to if (video) "video" else "image", "poster_url" to img("tpl-$id"), "video_url" to if (video) clip("tpl-$id") else null),
                "asset_requirements" to reqs,
            )
        }
        seed.arr("sounds")?.forEach { e ->
            val o = e as JsonObject; val id = o.str("id")!!; val d = o.str("duration")?.toDoubleOrNull() ?: 2.0
            addAsset(null, "audio", "audio/wav", sound("$id-${d}s"), Media.wavSize(d).toLong(), id).apply { duration = d; title = o.str("title"); category = o.str("type") }
        }
        seed.arr("memes")?.forEach { e ->
            val o = e as JsonObject
            addAsset(null, "meme", "image/png", img("meme-${o.str("id")}"), Media.png("meme-${o.str("id")}").size.toLong(), o.str("id")!!).apply { title = o.str("title"); category = "meme" }
        }
        reasons = seed.o("report_reasons") ?: reasons
        quickReplies = seed.arr("comment_recommendations") ?: quickReplies
    }

    /** The `game` object of a conversation item. */
    fun convGame(g: Game) = obj("id" to g.id, "status" to g.status, "current_version" to g.version.toString(), "title" to g.title,
        "cover_url" to if (g.version > 0) cover(g) else null, "html_url" to if (g.version > 0) pageUrl(g) else null)
}

/** The universal page object of backend.md §3.3. */
fun pageObj(list: List<JsonElement>, page: Int, limit: Int, total: Int, hasMore: Boolean = page * limit < total, next: String? = null): JsonObject {
    val pages = if (total == 0) 0 else (total + limit - 1) / limit
    return obj(
        "list" to list, "page" to page, "limit" to limit, "total" to total, "has_more" to hasMore, "has_more_current" to hasMore, "next_cursor" to next,
        "pagination" to obj("page" to page, "limit" to limit, "total" to total, "total_pages" to pages, "has_more" to hasMore, "has_more_current" to hasMore),
    )
}

fun <T> paged(all: List<T>, c: Call, f: (T) -> JsonElement): JsonObject {
    val page = c.page(); val limit = c.limit()
    return pageObj(all.drop((page - 1) * limit).take(limit).map(f), page, limit, all.size, next = if (page * limit < all.size) "${page + 1}" else null)
}

fun State.later(steps: Int = 1, job: () -> Unit) {
    sched.schedule({ synchronized(this) { runCatching(job).onFailure { it.printStackTrace() } } }, stepDelayMs * steps, TimeUnit.MILLISECONDS)
}
