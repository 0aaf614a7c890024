package com.zalvinia.nexus.push

import android.net.Uri

/**
 * Keys are tried in list order, so earlier aliases win. Blank or whitespace-only values are
 * skipped in favour of the next alias, and null comes back when none has content.
 */
private fun readAnyOf(
    map: Map<String, String>,
    keys: List<String>,
): String? {
    for (key in keys) {
        val value = map[key]?.trim()
        if (!value.isNullOrEmpty()) return value
    }
    return null
}

fun resolvePushIntent(data: Map<String, String>): PushOpenIntent {
    // Normalizes the type so that "post-live", "post live" and "POST_LIVE" all become "POST_LIVE".
    val type = readAnyOf(data, listOf("type", "notification_type", "push_type"))
        ?.uppercase()
        ?.replace('-', '_')
        ?.replace(' ', '_')
    val url = readAnyOf(data, listOf("url", "target_url", "targetUrl", "deeplink", "deep_link"))
    val title = readAnyOf(data, listOf("title", "web_title"))
    val userId = readAnyOf(data, listOf("user_id", "userId", "actor_id", "actorId"))
    val gameId = readAnyOf(data, listOf("game_id", "gameId", "post_id", "postId"))
    val postStatus = readAnyOf(data, listOf("post_status", "postStatus", "status"))

    // Checked before the URL, so a POST_LIVE push with a game id opens the game even when it also
    // carries a url.
    if (type == "POST_LIVE" && gameId != null) {
        return PushOpenIntent.GameDetail(gameId)
    }

    if (url != null) {
        // Returns only when resolveUrl recognizes the url; an unrecognized url falls through to
        // the type rules below.
        resolveUrl(url = url, title = title)?.let { return it }
    }

    // A missing or unknown type, or a known type without its id, opens Notifications.
    return when (type) {
        "NEW_FOLLOWER" -> userId?.let { PushOpenIntent.Profile(it) } ?: PushOpenIntent.Notifications
        "NEW_LIKE" -> gameId?.let { PushOpenIntent.GameDetail(it) } ?: PushOpenIntent.Notifications
        "POST_READY" -> {
            if (gameId != null) {
                // Compared in lowercase, so "Published" matches; a missing or other status opens
                // GameResult instead.
                if (postStatus?.lowercase() == "published") {
                    PushOpenIntent.GameDetail(gameId)
                } else {
                    PushOpenIntent.GameResult(gameId)
                }
            } else {
                PushOpenIntent.Notifications
            }
        }
        "OPEN_URL", "OPEN_WEB", "DEEPLINK" -> url?.let { resolveUrl(it, title) } ?: PushOpenIntent.Notifications
        else -> PushOpenIntent.Notifications
    }
}

fun resolveCatnipDeeplink(uri: Uri, currentUserId: String?): PushOpenIntent? {
    // The scheme check ignores case, and a null scheme fails it, so the result is null.
    if (!uri.scheme.equals("catnip", ignoreCase = true)) return null
    val host = uri.host?.lowercase() ?: return null
    val segments = uri.pathSegments
    return when (host) {
        "post" -> segments.firstOrNull()?.let { PushOpenIntent.GameDetail(it) }
        "template" -> segments.firstOrNull()?.let { PushOpenIntent.TemplateDetail(it) }
        "profile" -> {
            val target = segments.firstOrNull() ?: return null
            // When currentUserId is null, the link always opens Profile, never MyProfile.
            if (currentUserId != null && target == currentUserId) PushOpenIntent.MyProfile else PushOpenIntent.Profile(target)
        }
        "relay" -> PushOpenIntent.HomeFeed
        else -> null
    }
}

private fun resolveUrl(
    url: String,
    title: String?,
): PushOpenIntent? {
    if (url.startsWith("app://")) {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase()
        val segments = uri.pathSegments
        return when (host) {
            "game" -> {
                if (segments.size < 2) return null
                when (segments[0].lowercase()) {
                    "detail" -> PushOpenIntent.GameDetail(segments[1])
                    "chat" -> PushOpenIntent.GameChat(segments[1])
                    else -> null
                }
            }
            "profile" -> segments.firstOrNull()?.let { PushOpenIntent.Profile(it) } ?: PushOpenIntent.MyProfile
            "notifications" -> PushOpenIntent.Notifications
            else -> null
        }
    }
    val lower = url.lowercase()
    // The scheme check ignores case, but Web receives the url as given, not lowercased.
    if (lower.startsWith("http://") || lower.startsWith("https://")) {
        return PushOpenIntent.Web(url = url, title = title)
    }
    return null
}
