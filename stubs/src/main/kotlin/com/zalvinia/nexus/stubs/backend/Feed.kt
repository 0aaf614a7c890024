// Stand-in for the app's backend, used for running and testing the app here: the home feed (paged
// items, frozen snapshots with cursors, stats, likes) and the game relay endpoints.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/** Test switches of the feed: a status that snapshot creation fails with while set, and the stats events received. */
object FeedHooks {
    @Volatile var snapshotFailure: Int? = null
    val stats = CopyOnWriteArrayList<JsonObject>()
}

fun Router.feedRoutes(st: State) {
    fun snapshotPage(id: String, offset: Int, recreated: Boolean, viewer: User?): JsonElement {
        val (ids, limit) = st.snapshots[id]!!
        if (offset < 0 || offset > ids.size) throw ApiError(400, "bad cursor")
        val page = ids.drop(offset).take(limit)
        val more = offset + limit < ids.size
        val items = page.mapNotNull { st.games[it] }.filter { it.published && it.status != "deleted" && !st.blocked(viewer?.id, it.ownerId) }
        return pageObj(items.map { st.feedItem(it, viewer) }, offset / limit + 1, limit, ids.size, more, if (more) "${offset + limit}" else null)
            .add("snapshot_id" to id, "snapshot_recreated" to recreated)
    }
    fun newSnapshot(limit: Int, viewer: User?): String =
        st.newId("snap").also { st.snapshots[it] = st.visibleGames(viewer).map { g -> g.id } to limit }

    on("GET", "/api/v1/feed/items") { c -> paged(st.visibleGames(c.me), c) { st.feedItem(it, c.me) } }
    on("POST", "/api/v1/feed/snapshots") { c ->
        FeedHooks.snapshotFailure?.let { throw ApiError(it, "snapshots unavailable") }
        val limit = c.json.int("limit")?.coerceIn(1, 100) ?: 20
        snapshotPage(newSnapshot(limit, c.me), 0, false, c.me)
    }
    on("POST", "/api/v1/feed/snapshots/{snapshotId}/page") { c ->
        val id = c.p("snapshotId")
        if (id !in st.snapshots) snapshotPage(newSnapshot(c.json.int("limit") ?: 20, c.me), 0, true, c.me)
        else snapshotPage(id, c.json.str("cursor")?.toIntOrNull() ?: throw ApiError(400, "bad cursor"), false, c.me)
    }
    on("POST", "/api/v1/feed/stats") { c ->
        FeedHooks.stats += c.json
        if (c.json.str("item_type") != "ad") c.json.str("content_id")?.let { st.games[it] }?.let { it.views++ }
        obj("accepted" to true)
    }
    on("POST", "/api/v1/feed/{id}/like") { c ->
        val me = c.user()
        val g = st.games[c.p("id")]?.takeIf { it.status != "deleted" && (it.published || it.ownerId == me.id) } ?: throw ApiError(404, "game not found")
        st.likeJson(g, me, c.json.str("action"))
    }
    on("GET", "/api/v1/feeds") { c ->
        paged(st.visibleGames(c.me), c) { g ->
            obj("id" to g.id, "title" to g.title, "description" to g.prompt, "cover_url" to st.cover(g), "video_url" to null, "template_id" to null,
                "template_name" to null, "comments_count" to st.commentCount(g), "created_at" to iso(g.createdAt), "likes_count" to g.likes.size, "shares_count" to g.sharedCount)
        }.let { it.add("items" to it["list"]) }
    }
}

private class Turn(val id: String, val parentId: String?, val index: Int, val creatorId: String, val stateId: String?, val cover: String?, val createdAt: Long)
private class Relay(val id: String, val gameId: String, val title: String, val type: String, val starterId: String, val createdAt: Long) {
    val turns = mutableListOf<Turn>()
}

fun Router.relayRoutes(st: State) {
    val relays = linkedMapOf<String, Relay>()
    val states = linkedMapOf<String, MutableMap<String, Any?>>()
    fun person(id: String) = st.users[id].let { obj("id" to id, "name" to it?.username, "avatar" to it?.avatar) }
    fun item(r: Relay, viewer: User?): JsonElement {
        val g = st.games[r.gameId]; val last = r.turns.lastOrNull()
        val people = r.turns.map { it.creatorId }.distinct()
        val mine = r.turns.lastOrNull { it.creatorId == viewer?.id }
        return obj(
            "relay_id" to r.id, "game_id" to r.gameId, "title" to r.title, "relay_type" to r.type, "rotation" to 0, "starter" to person(r.starterId),
            "created_at" to iso(r.createdAt), "latest_turn_id" to last?.id, "latest_cover_url" to (last?.cover ?: g?.let { st.cover(it) }),
            "latest_html_url" to g?.let { st.pageUrl(it) }, "turn_count" to r.turns.size, "participant_count" to people.size,
            "participants" to people.map { person(it) }, "button" to obj("avatar_url" to viewer?.avatar, "content" to "Join", "type" to "join"),
            "viewer_participation" to obj("has_joined" to (mine != null), "latest_turn_id" to mine?.id, "latest_joined_at" to mine?.let { iso(it.createdAt) }),
        )
    }
    fun turnJson(r: Relay, t: Turn) = obj(
        "turn_id" to t.id, "parent_turn_id" to t.parentId, "turn_index" to t.index, "creator" to person(t.creatorId), "created_at" to iso(t.createdAt),
        "state" to states[t.stateId ?: ""]?.get("state"), "state_id" to t.stateId, "cover_url" to t.cover,
        "html_url" to st.games[r.gameId]?.let { st.pageUrl(it) }, "target_game" to st.games[r.gameId]?.let { obj("id" to it.id, "status" to it.status) },
        "display_status" to "normal", "has_child" to r.turns.any { it.parentId == t.id }, "next_turn_id" to r.turns.firstOrNull { it.parentId == t.id }?.id,
        "can_append" to (t === r.turns.last()),
    )

    on("GET", "/relay/games/{gameId}/relays") { c ->
        val list = relays.values.filter { it.gameId == c.p("gameId") && (c.q("type") == null || it.type == c.q("type")) }
            .sortedByDescending { it.id == c.q("anchor_relay_id") }
        paged(list, c) { item(it, c.me) }
    }
    on("POST", "/relay/relays") { c ->
        val me = c.user()
        val g = st.games[c.json.str("source_game_id")] ?: throw ApiError(404, "game not found")
        val r = Relay(st.newId("relay"), g.id, c.json.str("title") ?: g.title ?: "", c.json.str("type") ?: "game_turn", me.id, st.now())
        r.turns += Turn(st.newId("turn"), null, 0, me.id, null, st.cover(g), st.now())
        relays[r.id] = r
        item(r, me)
    }
    on("POST", "/relay/{relayId}/relays") { c ->
        val me = c.user(); val r = relays[c.p("relayId")] ?: throw ApiError(404, "relay not found")
        val parts = c.parts()
        val cover = parts.firstOrNull { it.filename != null }?.let { st.storeFile(it.filename, it.type ?: "image/jpeg", it.bytes) }
        val stateId = parts.find { it.name == "state_id" }?.text
        val t = Turn(st.newId("turn"), parts.find { it.name == "parent_turn_id" }?.text ?: r.turns.last().id, r.turns.size, me.id, stateId, cover, st.now())
        r.turns += t
        states[stateId ?: ""]?.apply { put("bound_relay_id", r.id); put("bound_turn_id", t.id); put("status", "bound") }
        item(r, me)
    }
    on("GET", "/relay/{relayId}/turns") { c ->
        val r = relays[c.p("relayId")] ?: throw ApiError(404, "relay not found")
        obj("relay_id" to r.id, "relay_type" to r.type, "game_id" to r.gameId, "last_active_turn_id" to r.turns.lastOrNull()?.id, "turns" to r.turns.map { turnJson(r, it) })
    }
    on("POST", "/relay/turn-states") { c ->
        c.user()
        val id = st.newId("state"); val state = c.json["state"]
        val s = mutableMapOf<String, Any?>("state" to state, "status" to "pending", "bound_relay_id" to null, "bound_turn_id" to null)
        states[id] = s
        obj("state_id" to id, "state_hash" to state.toString().hashCode().toUInt().toString(16), "status" to s["status"], "bound_relay_id" to null,
            "bound_turn_id" to null, "created_at" to iso(st.now()), "expires_at" to iso(st.now() + 86_400_000))
    }
    on("GET", "/users/share/list") { c ->
        val me = c.user()
        val list = st.users.values.filter { it.id != me.id && !st.blocked(me.id, it.id) }.sortedByDescending { st.following(me.id, it.id) }
        paged(list, c) { person(it.id) }
    }
    on("POST", "/relay/invite") { c ->
        val me = c.user(); val g = st.games[c.json.str("game_id")]
        c.json.arr("user_ids")?.strings()?.forEach { st.notify(it, me, "RELAY_INVITE", g, text = "${me.username} invited you to a relay") }
        obj()
    }
}
