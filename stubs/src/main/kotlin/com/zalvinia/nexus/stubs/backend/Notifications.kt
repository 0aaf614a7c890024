// Stand-in for the app's backend, used for running and testing the app here: the notification
// centre (`/api/v1/msg`), filled by likes, comments, follows and game status changes.
package com.zalvinia.nexus.stubs.backend

/**
 * Serves notes addressed to the user from the call, newest first, optionally filtered by scene,
 * where each scene name stands for a fixed set of note types; an unknown scene matches nothing,
 * while null or "all" matches every type.
 */
private val scenes = mapOf(
    "likes" to setOf("NEW_LIKE", "NEW_COMMENT_LIKE"),
    "comments" to setOf("NEW_GAME_COMMENT", "NEW_COMMENT_REPLY"),
    "followers" to setOf("NEW_FOLLOWER"),
    "main" to setOf("POST_READY", "POST_LIVE", "REMIX_POSTED", "OPERATIONAL_CONFIG", "RELAY_INVITE"),
)

private fun State.mine(c: Call, scene: String? = c.q("scene")): List<Note> {
    val me = c.user()
    return notes.filter { it.to == me.id && (scene == null || scene == "all" || it.type in scenes[scene].orEmpty()) }.sortedByDescending { it.createdAt }
}

private fun State.noteJson(n: Note, viewer: User) = obj(
    "id" to n.id, "type" to n.type, "title" to n.text, "action_title" to null, "content" to n.text, "is_read" to n.read, "created_at" to iso(n.createdAt),
    "actor" to users[n.actorId ?: ""]?.let { author(it).add("is_following" to following(viewer.id, it.id)) },
    "post" to games[n.gameId ?: ""]?.let { obj("id" to it.id, "cover_url" to cover(it), "type" to "game", "status" to it.status) },
    "data" to obj("has_red_dot" to !n.read, "comment_id" to n.commentId, "game_id" to n.gameId),
)

fun Router.notificationRoutes(st: State) {
    on("GET", "/api/v1/msg/unread") { c -> st.mine(c, null).count { !it.read }.let { obj("has_unread" to (it > 0), "unread_count" to it) } }
    on("GET", "/api/v1/msg/summary") { c ->
        obj("all" to st.mine(c, null).count { !it.read }, *scenes.keys.map { s -> s to st.mine(c, s).count { !it.read } }.toTypedArray())
    }
    on("GET", "/api/v1/msg") { c -> paged(st.mine(c), c) { st.noteJson(it, c.user()) } }
    on("POST", "/api/v1/msg/read") { c ->
        val ids = c.json.arr("message_ids", "ids")?.strings().orEmpty().toSet()
        val hit = st.mine(c, null).filter { it.id in ids && !it.read }
        hit.forEach { it.read = true }
        obj("updated" to hit.size)
    }
    on("POST", "/api/v1/msg/red-dot") { c -> st.mine(c).forEach { it.read = true }; obj() }
    on("DELETE", "/api/v1/msg/{id}") { c -> val me = c.user(); st.notes.removeIf { it.id == c.p("id") && it.to == me.id }; obj() }
}
