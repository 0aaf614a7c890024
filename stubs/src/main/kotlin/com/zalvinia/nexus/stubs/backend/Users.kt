// Stand-in for the app's backend, used for running and testing the app here: profiles, follows,
// a user's games, blocks and reports.
package com.zalvinia.nexus.stubs.backend

/**
 * Registers HTTP handlers on the Router that read and change the shared State's users, follows,
 * blocks, games and reports directly, so each route sees the others' writes. Paths with {userId}
 * resolve through the local target(), which turns "me" into the caller's id and answers 404 for an
 * unknown user. A follow that st.blocked(target, caller) forbids answers 403, only a newly added
 * follow sends a notification, and blocking removes follows in both directions.
 */
fun Router.userRoutes(st: State) {
    fun Call.target(): User {
        val id = p("userId").let { if (it == "me") user().id else it }
        return st.users[id] ?: throw ApiError(404, "user not found")
    }

    on("GET", "/api/v1/users/profile") { c -> st.profile(c.user(), c.me) }
    on("POST", "/api/v1/users/profile") { c ->
        val u = c.user()
        c.json.str("username", "name")?.trim()?.takeIf { it.isNotEmpty() }?.let { u.username = it }
        c.json.str("bio")?.let { u.bio = it }
        st.profile(u, u)
    }
    on("POST", "/api/v1/users/avatar") { c ->
        val u = c.user()
        val part = c.parts().let { ps -> ps.firstOrNull { it.filename != null } ?: ps.firstOrNull() } ?: throw ApiError(400, "no file")
        u.avatar = st.storeFile(part.filename ?: "avatar.jpg", part.type ?: "image/jpeg", part.bytes)
        obj()
    }
    on("POST", "/api/v1/users/follow") { c ->
        val me = c.user()
        val t = st.users[c.json.str("target_user_id", "user_id")] ?: throw ApiError(404, "user not found")
        if (t.id == me.id) throw ApiError(400, "cannot follow yourself")
        val follow = c.json.str("action") != "unfollow"
        if (follow && st.blocked(t.id, me.id)) throw ApiError(403, "blocked")
        if (follow) { if (st.follows.add(me.id to t.id)) st.notify(t.id, me, "NEW_FOLLOWER", text = "${me.username} started following you") }
        else st.follows.remove(me.id to t.id)
        obj("target_user_id" to t.id, "user_id" to t.id, "is_following" to follow, "followers_count" to st.follows.count { it.second == t.id })
    }
    on("GET", "/api/v1/users/me/games") { c ->
        val me = c.user()
        val draft = c.q("is_draft")?.toBooleanStrictOrNull()
        val list = st.games.values.filter { g ->
            g.ownerId == me.id && g.status != "deleted" && (draft == null || g.published != draft) &&
                (c.q("status") == null || g.status.equals(c.q("status"), true))
        }.sortedByDescending { it.createdAt }
        paged(list, c) { st.gameJson(it, me) }
    }
    on("GET", "/api/v1/users/credits") { c -> c.user(); obj("credits" to 100) }
    on("GET", "/api/v1/users/recommendations") { c ->
        val me = c.me
        val list = st.users.values.filter { it.id != me?.id && !st.following(me?.id, it.id) && !st.blocked(me?.id, it.id) }.take(c.limit())
        obj("scene" to (c.q("scene") ?: "empty_following"), "data" to list.map { st.followUser(it, me) })
    }
    on("GET", "/api/v1/users/blocks") { c ->
        val me = c.user()
        val list = st.blocks.entries.filter { it.key.first == me.id }.mapNotNull { e -> st.users[e.key.second]?.let { it to e.value } }
        pageObj(list.map { (u, at) -> st.author(u).add("blocked_at" to iso(at)) }, 1, list.size.coerceAtLeast(1), list.size)
    }
    on("POST", "/api/v1/users/block") { c ->
        val me = c.user()
        val t = st.users[c.json.str("target_user_id", "user_id")] ?: throw ApiError(404, "user not found")
        if (t.id == me.id) throw ApiError(400, "cannot block yourself")
        st.blocks.putIfAbsent(me.id to t.id, st.now())
        st.follows.remove(me.id to t.id); st.follows.remove(t.id to me.id)
        obj()
    }
    on("DELETE", "/api/v1/users/block/{userId}") { c -> st.blocks.remove(c.user().id to c.p("userId")); obj() }
    on("GET", "/api/v1/users/{userId}/profile") { c -> st.profile(c.target(), c.me) }
    on("GET", "/api/v1/users/{userId}/games") { c ->
        val u = c.target()
        paged(st.games.values.filter { it.ownerId == u.id && it.published && it.status != "deleted" }.sortedByDescending { it.createdAt }, c) { st.gameJson(it, c.me) }
    }
    on("GET", "/api/v1/users/{userId}/liked_games") { c ->
        val u = c.target()
        paged(st.games.values.filter { u.id in it.likes && it.published && it.status != "deleted" }.sortedByDescending { it.createdAt }, c) { st.gameJson(it, c.me) }
    }
    on("GET", "/api/v1/users/{userId}/followers") { c ->
        val u = c.target()
        paged(st.follows.filter { it.second == u.id }.mapNotNull { st.users[it.first] }, c) { st.followUser(it, c.me) }
    }
    on("GET", "/api/v1/users/{userId}/following") { c ->
        val u = c.target()
        paged(st.follows.filter { it.first == u.id }.mapNotNull { st.users[it.second] }, c) { st.followUser(it, c.me) }
    }

    // moderation
    on("GET", "/api/v1/reports/reason-types") { c -> st.reasons.arr(c.q("target_type") ?: "game") ?: st.reasons.arr("game")!! }
    on("POST", "/api/v1/reports") { c ->
        val me = c.user()
        if (c.json.str("target_type") == null || c.json.str("target_id") == null || c.json.str("reason_code") == null) throw ApiError(400, "target_type, target_id and reason_code are required")
        st.reports += c.json.add("reporter_id" to me.id, "created_at" to iso(st.now()))
        println("[stub] report by ${me.id}: ${c.json}")
        obj()
    }
}
