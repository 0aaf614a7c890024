// Stand-in for the app's backend, used for running and testing the app here: comments and replies
// with cursors, anchors and before/after paging, comment likes and quick replies.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.JsonObject

private fun key(c: Comment) = "${c.createdAt}:${c.id}"
private fun cmp(c: Comment, cursor: String): Int {
    val ts = cursor.substringBefore(':').toLongOrNull() ?: throw ApiError(400, "bad cursor")
    return compareValues(c.createdAt, ts).takeIf { it != 0 } ?: c.id.compareTo(cursor.substringAfter(':'))
}

fun State.replies(root: Comment, viewer: User?) =
    comments.values.filter { it.parentId == root.id && !blocked(viewer?.id, it.authorId) }.sortedWith(compareBy({ it.createdAt }, { it.id }))

fun State.commentJson(c: Comment, viewer: User?): JsonObject = obj(
    "comment_id" to c.id, "id" to c.id, "game_id" to c.gameId, "level" to if (c.parentId == null) 1 else 2, "created_by" to c.authorId,
    "created_at_ts" to c.createdAt, "created_at" to iso(c.createdAt),
    "content" to obj("text" to c.text, "assets_ids" to c.assetIds, "assets" to c.assetIds.mapNotNull { assets[it] }.map { assetJson(it) }),
    "likes_count" to c.likes.size, "is_liked" to (viewer != null && viewer.id in c.likes),
    "replies_count" to if (c.parentId == null) replies(c, viewer).size else 0,
    "local_comment_id" to c.localId, "reply_to_comment_id" to c.replyToCommentId, "parent_comment_id" to c.parentId, "reply_to_user_id" to c.replyToUserId,
)

fun State.authors(list: List<Comment>): JsonObject =
    obj(*list.flatMap { listOfNotNull(it.authorId, it.replyToUserId) }.distinct().map { id -> id to author(users[id]) }.toTypedArray())

fun State.gameChange(g: Game, viewer: User?) =
    obj("game_id" to g.id, "likes_count" to g.likes.size, "comments_count" to commentCount(g), "is_liked" to (viewer != null && viewer.id in g.likes), "title" to g.title)

fun Router.commentRoutes(st: State) {
    fun game(id: String, viewer: User?) = st.games[id]?.takeIf { it.status != "deleted" && (it.published || it.ownerId == viewer?.id) }
        ?: throw ApiError(404, "game not found")

    on("GET", "/api/v1/games/{gameId}/comments/recommendations") { obj("list" to st.quickReplies) }
    on("GET", "/api/v1/games/{gameId}/comments") { c ->
        val me = c.me; val g = game(c.p("gameId"), me)
        val anchor = c.q("anchor_comment_id")?.let { st.comments[it] }?.takeIf { it.gameId == g.id }
        val anchorRoot = anchor?.let { st.comments[it.parentId ?: it.id] }
        val roots = st.comments.values.filter { it.gameId == g.id && it.parentId == null && it !== anchorRoot && !st.blocked(me?.id, it.authorId) }
            .sortedWith(compareByDescending<Comment> { it.createdAt }.thenByDescending { it.id })
        val rest = c.q("cursor")?.let { cur -> roots.filter { cmp(it, cur) < 0 } } ?: roots
        val limit = c.limit()
        val pageRoots = (if (c.q("cursor") == null) listOfNotNull(anchorRoot) else emptyList()) + rest.take(limit)
        val more = rest.size > limit
        val shown = mutableListOf<Comment>()
        val list = pageRoots.map { r ->
            val rs = st.replies(r, me)
            val pv = anchor?.takeIf { it.parentId == r.id } ?: rs.firstOrNull()
            shown += r; pv?.let { shown += it }
            val i = rs.indexOf(pv)
            st.commentJson(r, me).add(
                "preview_reply" to pv?.let { st.commentJson(it, me) }, "preview_reply_before_count" to if (pv == null) 0 else i,
                "preview_reply_after_count" to if (pv == null) 0 else rs.size - i - 1, "anchor_comment_id" to if (r === anchorRoot) anchor?.id else null,
            )
        }
        pageObj(list, 1, limit, st.commentCount(g), more, if (more) key(rest[limit - 1]) else null).add("authors" to st.authors(shown))
    }
    on("GET", "/api/v1/comments/status") { c ->
        val cm = st.comments[c.q("anchor_comment_id") ?: ""]
        val g = cm?.let { st.games[it.gameId] }?.takeIf { it.status != "deleted" }
        obj("available" to (g != null), "game_id" to cm?.gameId, "reason" to when { cm == null -> "COMMENT_NOT_FOUND"; g == null -> "GAME_NOT_FOUND"; else -> null })
    }
    on("GET", "/api/v1/comments/{commentId}/replies") { c ->
        val me = c.me
        val root = st.comments[c.p("commentId")]?.let { st.comments[it.parentId ?: it.id] } ?: throw ApiError(404, "comment not found")
        val all = st.replies(root, me); val limit = c.limit(10)
        val dir = c.q("direction")
        val pivot = c.q("cursor") ?: c.q("anchor_reply_id")?.let { id -> all.find { it.id == id }?.let(::key) }
        val inclusive = c.q("cursor") == null && dir == null
        val (page, more) = if (dir == "before" && pivot != null) {
            val older = all.filter { cmp(it, pivot) < 0 }
            older.takeLast(limit) to (older.size > limit)
        } else {
            val newer = if (pivot == null) all else all.filter { cmp(it, pivot).let { d -> d > 0 || (inclusive && d == 0) } }
            newer.take(limit) to (newer.size > limit)
        }
        val next = if (!more) null else key(if (dir == "before") page.first() else page.last())
        pageObj(page.map { st.commentJson(it, me) }, 1, limit, all.size, more, next).add("authors" to st.authors(page))
    }
    on("POST", "/api/v1/comments/{commentId}/like") { c ->
        val me = c.user(); val cm = st.comments[c.p("commentId")] ?: throw ApiError(404, "comment not found")
        if (c.json.str("action") == "unlike") cm.likes.remove(me.id)
        else if (cm.likes.add(me.id)) st.notify(cm.authorId, me, "NEW_COMMENT_LIKE", st.games[cm.gameId], cm.id, "${me.username} liked your comment")
        obj("comment_id" to cm.id, "likes_count" to cm.likes.size, "is_liked" to (me.id in cm.likes), "game_change" to st.gameChange(st.games[cm.gameId]!!, me))
    }
    on("POST", "/api/v1/games/{gameId}/comments") { c ->
        val me = c.user(); val g = game(c.p("gameId"), me); val b = c.json
        val local = b.str("local_comment_id")
        val cm = st.comments.values.find { local != null && it.localId == local && it.authorId == me.id } ?: run {
            val text = b.o("content")?.str("text")?.takeIf { it.isNotBlank() }
            val assetIds = b.o("content")?.arr("assets_ids", "asset_ids")?.strings().orEmpty().filter { it in st.assets }
            if (text == null && assetIds.isEmpty()) throw ApiError(400, "empty comment")
            val target = b.str("reply_to_comment_id", "parent_comment_id")?.let { st.comments[it] ?: throw ApiError(404, "comment not found") }
            val root = target?.let { st.comments[it.parentId ?: it.id] }
            Comment(st.newId("c"), g.id, me.id, root?.id, target?.id, b.str("reply_to_user_id") ?: target?.authorId, text, assetIds, local, st.now()).also {
                st.comments[it.id] = it
                assetIds.forEach { id -> st.assets[id]?.lastUsed = st.now() }
                if (target == null) st.notify(g.ownerId, me, "NEW_GAME_COMMENT", g, it.id, "${me.username} commented: ${text ?: ""}")
                else st.notify(target.authorId, me, "NEW_COMMENT_REPLY", g, it.id, "${me.username} replied: ${text ?: ""}")
            }
        }
        obj("comment" to st.commentJson(cm, me), "authors" to st.authors(listOf(cm)), "game_change" to st.gameChange(g, me))
    }
    on("DELETE", "/api/v1/comments/{commentId}") { c ->
        val me = c.user(); val cm = st.comments[c.p("commentId")] ?: throw ApiError(404, "comment not found")
        if (cm.authorId != me.id) throw ApiError(403, "not the author")
        st.comments.values.removeIf { it.id == cm.id || it.parentId == cm.id }
        obj("deleted" to true, "game_change" to st.gameChange(st.games[cm.gameId]!!, me))
    }
}
