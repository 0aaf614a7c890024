// Stand-in for the app's backend, used for running and testing the app here: games, creation, the
// templates catalogue and the scripted generator behind the generation chat's event stream
// (thinking → question → design → generation → content_ready → done; `fail` in a prompt makes the
// first generation of that version fail so that retry can be tried).
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.LinkedBlockingQueue

private const val FAIL_WORD = "fail"

fun State.emit(g: Game, event: String, data: JsonElement) {
    val f = sseFrame(event, wrap(data, g.version))
    g.subs.forEach { it.offer(f) }
}

/** Inserts or replaces a conversation item (keeping its first `ts`) and streams it. */
fun State.put(g: Game, item: JsonObject, event: String = "message"): JsonObject {
    val id = item.str("message_id")!!
    val t = maxOf(now(), g.lastTs + 1).also { g.lastTs = it }
    val old = g.items.find { it.id == id }
    val json = item.add("id" to id, "ts" to (old?.ts ?: t))
    if (old != null) { old.json = json; old.updated = t } else g.items += Item(json, t)
    emit(g, event, json)
    return json
}

private fun State.convStatus(g: Game, s: String) { g.convStatus = s; emit(g, "conversation_status", obj("status" to s)) }
private fun asst(id: String, vararg pairs: Pair<String, Any?>) = obj("message_id" to id, "role" to "assistant", "is_user" to false, *pairs)

/** Runs [job] after [steps] step delays unless the game's run was cancelled meanwhile. */
private fun State.step(g: Game, steps: Int = 1, job: () -> Unit) {
    val run = g.run
    later(steps) { if (g.run == run && games[g.id] === g && g.status != "deleted") job() }
}

private fun textOf(blocks: JsonArray?): String = blocks.orEmpty().mapNotNull { b ->
    (b as? JsonObject)?.takeIf { it.str("type") == "text" }?.o("data")?.str("content", "text")
}.joinToString("\n").trim()

private fun titleOf(prompt: String) = prompt.split(Regex("\\s+")).filter { it.isNotBlank() }.take(5).joinToString(" ")
    .replaceFirstChar { it.uppercase() }.ifBlank { "Untitled game" }

/** Image and video blocks of a prompt become the game's remix slots, each with its asset's own type. */
private fun State.slotsOf(blocks: JsonArray?): Map<String, JsonObject> = blocks.orEmpty().mapNotNull { b ->
    val o = b as? JsonObject ?: return@mapNotNull null
    val type = o.str("type")?.takeIf { it == "image" || it == "video" } ?: return@mapNotNull null
    val d = o.o("data") ?: return@mapNotNull null
    val url = d.str("url", "image_url") ?: return@mapNotNull null
    obj("asset_id" to (d.str("id") ?: url.hashCode().toUInt().toString()), "asset_url" to url, "cover_url" to (d.str("thumbnailURL") ?: url),
        "thumbnail_url" to (d.str("thumbnailURL") ?: url), "asset_type" to (d.str("id")?.let { assets[it] }?.type ?: type),
        "mime_type" to if (type == "video") "video/mp4" else "image/*")
}.mapIndexed { i, s -> "slot_${i + 1}" to s }.toMap()

fun State.newGame(owner: User, blocks: JsonArray, prompt: String = textOf(blocks)): Pair<Game, JsonObject> {
    val g = Game(newId("g"), owner.id, titleOf(prompt), now())
    g.prompts[0] = prompt; g.blocks = blocks; g.slots += slotsOf(blocks); g.failNext = prompt.contains(FAIL_WORD, true)
    games[g.id] = g
    val first = put(g, obj("message_id" to newId("m"), "role" to "user", "is_user" to true, "blocks" to blocks))
    return g to first
}

private val QUESTIONS = listOf(
    obj("question" to "Which style should the game have?", "options" to listOf(obj("label" to "Cute", "value" to "cute"), obj("label" to "Retro pixel", "value" to "retro"), obj("label" to "Neon", "value" to "neon"))),
    obj("question" to "How hard should it be?", "options" to listOf(obj("label" to "Easy", "value" to "easy"), obj("label" to "Normal", "value" to "normal"), obj("label" to "Hard", "value" to "hard"))),
)

/** B: thinking, then a question with choices; the input stays locked until it is answered. */
fun State.interview(g: Game) = step(g) {
    convStatus(g, "interview")
    put(g, asst(newId("m"), "message_type" to "thinking", "thinking" to obj("title" to "Thinking...", "content" to "Planning a game about: ${g.prompt}")))
    step(g) {
        put(g, asst(newId("m"), "message_type" to "choice", "choice" to obj("phase" to "asking", "title" to "A few questions", "content" to "Pick what fits best.", "questions" to QUESTIONS)))
        emit(g, "done", obj()); convStatus(g, "interview")
    }
}

/** C: key screens drawn as placeholder images. */
fun State.design(g: Game, id: String = g.items.lastOrNull { it.json.o("design") != null }?.id ?: newId("m")) = step(g) {
    convStatus(g, "interview")
    put(g, asst(id, "message_type" to "design", "design" to obj("phase" to "thinking", "title" to "Drawing...")))
    step(g) {
        val seed = newId("d")
        val designs = listOf("Start screen", "Gameplay", "Game over").mapIndexed { i, t -> obj("title" to t, "image_url" to img("$seed-$i")) }
        put(g, asst(id, "message_type" to "design", "design" to obj("phase" to "finish", "title" to "Key screens", "content" to "Here is how ${g.title} could look.",
            "designs" to designs, "areas" to designs.mapIndexed { i, d -> d.add("id" to "area_$i") })))
        emit(g, "done", obj()); convStatus(g, "normal")
    }
}

/** D: a generation item, then content_ready with the finished game (or `error` when it is set to fail). */
fun State.generate(g: Game, version: Int, id: String = newId("m")) = step(g) {
    g.prompts.getOrPut(version) { g.prompt }
    g.status = "generating"
    convStatus(g, "interview")
    val gen = obj("phase" to "generating", "title" to "Building your game", "detail" to "Writing the game page", "estimated_finish_seconds" to 30)
    put(g, asst(id, "message_type" to "generation", "generation" to gen, "game" to convGame(g).add("status" to "generating", "current_version" to "$version")))
    // long enough for a running generation to be cancelled
    step(g, 15) {
        if (g.failNext) {
            g.failNext = false; g.status = "failed"
            put(g, asst(id, "message_type" to "generation", "generation" to gen.add("phase" to "failed"), "game" to convGame(g).add("current_version" to "$version")))
            emit(g, "error", obj("message" to "Generation failed", "message_id" to id))
            convStatus(g, "normal")
        } else {
            g.version = version; g.status = if (g.published) "published" else "completed"
            val owner = users[g.ownerId]
            emit(g, "content_ready", obj("message_id" to id, "game_id" to g.id, "loading_title" to g.title, "game_detail" to gameJson(g, owner)))
            put(g, asst(id, "message_type" to "generation", "generation" to gen.add("phase" to "finish", "title" to "Game ready"), "game" to convGame(g)))
            emit(g, "done", obj("final_code" to 0)); convStatus(g, "normal")
            notify(g.ownerId, null, "POST_READY", g, text = "${g.title} is ready")
        }
    }
}

private fun State.like(g: Game, me: User, action: String?): Boolean {
    if (action == "unlike") g.likes.remove(me.id)
    else if (g.likes.add(me.id)) notify(g.ownerId, me, "NEW_LIKE", g, text = "${me.username} liked ${g.title}")
    return me.id in g.likes
}

fun State.likeJson(g: Game, me: User, action: String?) =
    obj("game_id" to g.id, "feed_id" to g.id, "id" to g.id, "is_liked" to like(g, me, action), "likes_count" to g.likes.size)

private fun State.publish(g: Game, version: Int?, title: String?) {
    version?.takeIf { it in g.prompts && it > 0 }?.let { g.version = it }
    title?.takeIf { it.isNotBlank() }?.let { g.title = it }
    if (!g.published) {
        g.published = true; g.publishedAt = now()
        notify(g.ownerId, null, "POST_LIVE", g, text = "${g.title} is live")
        g.sourceGameId?.let { games[it] }?.let { src -> notify(src.ownerId, users[g.ownerId], "REMIX_POSTED", g, text = "${users[g.ownerId]?.username} remixed ${src.title}") }
    }
    g.status = "published"
}

private fun State.recommendedTemplate(t: JsonObject) = obj("id" to t.str("id"), "title" to t.str("title"), "description" to t.str("description"),
    "cover_url" to t.str("cover_url"), "cover_media" to t["cover_media"], "blocks" to listOf(obj("type" to "text", "data" to obj("content" to t.str("prompt")))))

fun Router.gameRoutes(st: State) {
    fun Call.seen(): Game = st.games[p("gameId")]?.takeIf { it.status != "deleted" && (it.published || it.ownerId == me?.id) }
        ?: throw if (bearer != null && me == null) ApiError(401, "unauthorized") else ApiError(404, "game not found")
    fun Call.owned(): Pair<User, Game> {
        val me = user(); val g = st.games[p("gameId")]?.takeIf { it.status != "deleted" } ?: throw ApiError(404, "game not found")
        if (g.ownerId != me.id) throw ApiError(403, "not your game")
        return me to g
    }

    on("GET", "/api/v1/games") { c ->
        val me = c.me
        val list = st.games.values.filter { it.status != "deleted" && (it.published || it.ownerId == me?.id) && (c.q("status") == null || it.status.equals(c.q("status"), true)) }
            .sortedByDescending { it.createdAt }
        paged(list, c) { st.gameJson(it, me) }
    }
    on("GET", "/api/v1/games/{gameId}/status") { c ->
        val g = c.seen()
        bare(obj("id" to g.id, "agent_game_id" to "agent-${g.id}", "user_id" to g.ownerId, "prompt" to g.prompt,
            "status" to g.status, "pipeline" to "v3", "error_message" to if (g.status == "failed") "Generation failed" else null,
            "created_at" to iso(g.createdAt), "updated_at" to iso(maxOf(g.lastTs, g.createdAt)), "session" to obj()))
    }
    on("GET", "/api/v1/games/{gameId}/remixes") { c ->
        val g = c.seen()
        paged(st.games.values.filter { it.sourceGameId == g.id && it.published && it.status != "deleted" }.sortedByDescending { it.createdAt }, c) { st.gameJson(it, c.me) }
    }
    on("GET", "/api/v1/games/{gameId}") { c -> st.gameJson(c.seen(), c.me) }
    on("PUT", "/api/v1/games/{gameId}/title") { c ->
        val (_, g) = c.owned()
        g.title = c.json.str("title")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "title is required"); obj()
    }
    on("POST", "/api/v1/games/{gameId}/copy") { c ->
        val me = c.user(); val src = c.seen()
        val g = Game(st.newId("g"), me.id, src.title, st.now()).apply {
            version = src.version; status = "completed"; prompts += src.prompts; blocks = src.blocks; slots += src.slots
            items += src.items.map { i -> Item(i.json.o("game")?.let { i.json.add("game" to it.add("id" to id)) } ?: i.json, i.updated) }; lastTs = src.lastTs
        }
        st.games[g.id] = g
        st.gameJson(g, me)
    }
    on("POST", "/api/v1/games/{gameId}/like") { c -> val me = c.user(); st.likeJson(c.seen(), me, c.json.str("action")) }

    // creation
    on("POST", "/api/v1/creation/game/remix") { c ->
        val me = c.user(); val b = c.json
        val src = st.games[b.str("source_game_id")]?.takeIf { it.status != "deleted" } ?: throw ApiError(404, "source game not found")
        val blocks = b.arr("blocks", "opening_blocks") ?: JsonArray(emptyList())
        val (g, _) = st.newGame(me, blocks, (src.prompt + "\n" + textOf(blocks)).trim())
        g.sourceGameId = src.id; g.title = src.title; g.slots.clear(); g.slots += src.slots
        b.o("assets", "asset_mapping")?.forEach { (slot, v) -> (v as? JsonObject)?.let { g.slots[slot] = (src.slots[slot] ?: obj()).add(*it.entries.map { e -> e.key to e.value }.toTypedArray()) } }
        st.generate(g, 1)
        st.gameJson(g, me)
    }
    on("POST", "/api/v1/creation/game") { c ->
        val me = c.user()
        val blocks = c.json.arr("blocks") ?: JsonArray(emptyList())
        if (blocks.isEmpty()) throw ApiError(400, "blocks are required")
        val (g, first) = st.newGame(me, blocks)
        if (c.json.str("scene") == "make_alive") st.generate(g, 1) else st.interview(g)
        obj("game_id" to g.id, "messages" to listOf(first))
    }
    on("POST", "/api/v1/creation/content-templates/{templateId}/create") { c ->
        val me = c.user()
        val t = st.templates.find { it.str("id") == c.p("templateId") } ?: throw ApiError(404, "template not found")
        val chosen = c.json.arr("assets").orEmpty().mapNotNull { it as? JsonObject }
        if (chosen.isEmpty()) throw ApiError(400, "assets are required")
        val blocks = JsonArray(listOf(obj("type" to "text", "data" to obj("content" to t.str("prompt")))) + chosen.mapNotNull { a ->
            st.assets[a.str("asset_id")]?.let { obj("type" to if (it.mime.startsWith("video/")) "video" else "image", "data" to obj("url" to it.url, "id" to it.id)) }
        })
        val (g, first) = st.newGame(me, blocks)
        g.title = t.str("title")
        st.generate(g, 1)
        obj("game_id" to g.id, "messages" to listOf(first))
    }
    on("GET", "/api/v1/creation/content-templates") { c -> paged(st.templates, c) { it } }
    on("GET", "/api/v1/creation/content-templates/{id}") { c -> st.templates.find { it.str("id") == c.p("id") } ?: throw ApiError(404, "template not found") }
    on("GET", "/api/v1/creation/templates/recommended") { st.templates.map { st.recommendedTemplate(it) }.let { obj("items" to it, "list" to it) } }
    on("GET", "/api/v1/creation/templates") { c -> paged(st.templates, c) { st.recommendedTemplate(it) } }
    fun ideas() = (st.templates.mapNotNull { it.str("prompt") } + st.visibleGames(null).map { it.prompt }).distinct().map { obj("prompt" to it, "type" to "game") }
    on("GET", "/api/v1/creation/ideas") { obj("items" to ideas()) }
    on("POST", "/api/v1/creation/ideas/recommend") { c -> obj("items" to ideas().take(c.json.int("limit") ?: 5)) }

    on("GET", "/api/v1/creation/game/{gameId}/conversations/cursor") { c ->
        val g = c.seen()
        val asc = c.q("order") == "asc"; val limit = c.limit()
        val cur = c.q("cursor")?.let { it.toLongOrNull() ?: throw ApiError(400, "bad cursor") }
        val all = g.items.sortedBy { it.ts }.let { if (asc) it else it.reversed() }
            .filter { cur == null || (if (asc) it.ts > cur else it.ts < cur) }
        val page = all.take(limit); val more = all.size > limit
        pageObj(page.map { it.json }, 1, limit, g.items.size, more, if (more) page.last().ts.toString() else null).add("status" to g.convStatus)
    }
    on("POST", "/api/v1/creation/game/{gameId}/generation/start") { c -> val (_, g) = c.owned(); st.generate(g, g.version + 1); obj() }
    on("POST", "/api/v1/creation/game/{gameId}/choice") { c ->
        val (_, g) = c.owned()
        val item = g.items.lastOrNull { it.json.o("choice") != null } ?: throw ApiError(400, "no open question")
        val picked = c.json.arr("answers").orEmpty().mapNotNull { it as? JsonObject }.map { a ->
            obj("question" to a.str("question", "question_id"), "answers" to (a.arr("answers", "selected_options")?.strings() ?: emptyList()))
        }
        val decide = c.json.bool("decide_for_me") == true
        val summary = if (decide || picked.isEmpty()) "Decided for you" else picked.joinToString("; ") { "${it.str("question")}: ${it.arr("answers")!!.strings().joinToString()}" }
        st.put(g, item.json.add("choice" to item.json.o("choice")!!.add("phase" to "finish", "content" to summary, "answers" to picked, "decide_for_me" to decide)))
        st.design(g, st.newId("m"))
        obj()
    }
    on("POST", "/api/v1/creation/game/{gameId}/design/regenerate") { c ->
        val (_, g) = c.owned()
        if (g.items.none { it.json.o("design") != null }) throw ApiError(400, "no design to regenerate")
        st.design(g); obj()
    }
    on("POST", "/api/v1/creation/game/{gameId}/retry") { c ->
        val (_, g) = c.owned()
        val item = g.items.find { it.id == c.json.str("message_id") } ?: g.items.lastOrNull { it.json.o("generation") != null } ?: throw ApiError(400, "nothing to retry")
        val v = c.json.str("version")?.toIntOrNull() ?: item.json.o("game")?.str("current_version")?.toIntOrNull() ?: (g.version + 1)
        st.generate(g, v, item.id); obj()
    }
    on("POST", "/api/v1/creation/game/{gameId}/cancel") { c ->
        val (me, g) = c.owned()
        val id = c.json.str("message_id") ?: throw ApiError(400, "message_id is required")
        val item = g.items.find { it.id == id } ?: throw ApiError(404, "message not found")
        g.run++
        g.status = if (g.version > 0) (if (g.published) "published" else "completed") else "cancelled"
        val cancelled = convGameCancelled(st, g, c.json.str("version"))
        st.put(g, item.json.add("generation" to (item.json.o("generation") ?: obj()).add("phase" to "cancelled"), "game" to cancelled), "game_cancelled")
        st.emit(g, "done", obj()); st.convStatus(g, "normal")
        st.gameJson(g, me).add("status" to "cancelled", "current_version" to (c.json.str("version") ?: g.version.toString()))
    }
    on("POST", "/api/v1/creation/game/{gameId}/publish") { c ->
        val (me, g) = c.owned()
        st.publish(g, c.json.int("version"), c.json.str("title")); st.gameJson(g, me)
    }
    on("POST", "/api/v1/creation/game/{gameId}/save-draft") { c -> val (me, g) = c.owned(); g.savedDraft = true; st.gameJson(g, me) }
    on("POST", "/api/v1/creation/game/{gameId}/edit-turn") { c ->
        val (_, g) = c.owned()
        val blocks = c.json.arr("blocks") ?: JsonArray(emptyList())
        val v = maxOf(c.json.str("parent_version")?.toIntOrNull() ?: g.version, g.version) + 1
        val text = textOf(blocks)
        g.prompts[v] = listOf(g.prompt, text).filter { it.isNotBlank() }.joinToString("\n")
        g.slots += st.slotsOf(blocks).mapKeys { "slot_${g.slots.size + it.key.removePrefix("slot_").toInt()}" }
        if (text.contains(FAIL_WORD, true)) g.failNext = true
        st.put(g, obj("message_id" to (c.json.str("message_id") ?: st.newId("m")), "role" to "user", "is_user" to true, "blocks" to blocks))
        st.step(g) {
            st.put(g, asst(st.newId("m"), "message_type" to "thinking", "thinking" to obj("title" to "Thinking...", "content" to "Updating the game: $text")))
            st.generate(g, v)
        }
        obj("game_id" to g.id, "version" to v)
    }
    on("DELETE", "/api/v1/creation/game/{gameId}") { c -> val (_, g) = c.owned(); g.run++; g.status = "deleted"; obj() }
    on("POST", "/api/v1/creation/game/{gameId}/share") { c ->
        val (_, g) = c.owned()
        val d = c.json.o("data", "publish")
        st.publish(g, d?.int("version"), d?.str("title"))
        g.sharedCount++
        obj("game_id" to g.id, "share_url" to st.pageUrl(g), "shared_count" to g.sharedCount)
    }

    // the generation chat's event stream (and the aliases backend.md §1.2 recommends)
    val events: (Call) -> Any = { c ->
        val q = LinkedBlockingQueue<String>()
        val g: Game; val initial: List<String>
        synchronized(st) {
            g = c.seen()
            val last = c.q("last_timestamp")?.toLongOrNull() ?: 0L
            initial = listOf(sseFrame("session_started", wrap(obj("game_id" to g.id), g.version)), sseFrame("conversation_status", wrap(obj("status" to g.convStatus), g.version))) +
                g.items.filter { it.updated > last }.sortedBy { it.updated }.map { sseFrame("message", wrap(it.json, g.version)) }
            g.subs += q
        }
        streamEvents(c, initial, q) { g.subs.remove(q) }
    }
    for (prefix in listOf("/gateway/api/v1", "/api/v1/gateway/api/v1", "/api/v1")) on("GET", "$prefix/creation/game/{gameId}/events", free = true, events)
}

private fun convGameCancelled(st: State, g: Game, version: String?) = st.convGame(g).add("status" to "cancelled", "current_version" to (version ?: g.version.toString()))
