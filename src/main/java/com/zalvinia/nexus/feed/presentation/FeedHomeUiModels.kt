/*
 * Turns domain feed items into home-screen UI items and applies immutable updates for follows,
 * comments, likes and publishing to the feed state. Each state-level update copies the state and
 * runs one per-item helper over selectedItem and over every entry of items, so the highlighted
 * item and the list stay in step. Whenever a count changes, its display text is rebuilt with
 * formatCompactCount.
 */
package com.zalvinia.nexus.feed.presentation

import com.zalvinia.nexus.feed.domain.model.FeedAuthor
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.domain.model.FeedItem
import com.zalvinia.nexus.feed.domain.model.FeedItemType

/**
 * Arguments are passed to FeedHomeItemUi by position, so their order must match its constructor
 * exactly. Blank or missing text falls back to fixed defaults.
 */
fun FeedItem.toHomeItemUi(currentUserId: String? = null): FeedHomeItemUi {
    // A null author or a blank username both yield "Catnip Creator".
    val authorName = author?.displayNameOrFallback() ?: "Catnip Creator"
    val displayTitle = title?.trim()?.takeIf { it.isNotEmpty() } ?: "Untitled Game"
    // Prefer the status line, then the current version, then a generic hint.
    val subtitle = status?.trim()?.takeIf { it.isNotEmpty() }
        ?: currentVersion?.trim()?.takeIf { it.isNotEmpty() }
        ?: "Tap, remix, publish"
    // The explicit null check matters: without it, a null currentUserId and a null author id would
    // compare equal and mark the item as the user's own.
    val isOwnItem = currentUserId != null && currentUserId == author?.id
    val normalizedLikes = (likesCount ?: 0).coerceAtLeast(0)
    val normalizedComments = (commentsCount ?: 0).coerceAtLeast(0)
    // Unlike likes and comments, a missing remix count stays null rather than becoming 0.
    val normalizedRemixCount = remixCount?.coerceAtLeast(0)
    val adId = id.takeIf { itemType == FeedItemType.AD }
    // A null isFollowed counts as not followed, so the button shows for others' items.
    val showFollowButton = !isOwnItem && isFollowed != true
    return FeedHomeItemUi(
        id,
        versionId,
        adId,
        landingUrl,
        itemType,
        authorName,
        author?.id,
        author?.avatarUrl,
        displayTitle,
        subtitle,
        htmlUrl,
        coverUrl,
        normalizedLikes,
        normalizedComments,
        normalizedRemixCount,
        normalizedLikes.formatCompactCount(),
        normalizedComments.formatCompactCount(),
        isLiked ?: false,
        remixAvatarUrls,
        hasRemixAssets,
        remixAssets,
        canJoinRelay,
        relayAvatarUrls,
        showFollowButton,
        parentRemixAuthor?.trim()?.takeIf { it.isNotEmpty() },
        parentRemixTitle?.trim()?.takeIf { it.isNotEmpty() },
        parentRemixContentId?.trim()?.takeIf { it.isNotEmpty() },
        itemType == FeedItemType.AD
    )
}

private fun FeedAuthor.displayNameOrFallback(): String? {
    return username?.trim()?.takeIf { it.isNotEmpty() }
}

/**
 * Examples: 2_600_000 gives "2M" and 12_345 gives "12K", since integer division truncates. 1_234
 * gives "1.2K" through %.1f, which uses the default locale's decimal separator. 999 and negative
 * values are printed as plain numbers.
 */
fun Int.formatCompactCount(): String {
    return when {
        this >= 1_000_000 -> "${this / 1_000_000}M"
        this >= 10_000 -> "${this / 1000}K"
        this > 999 -> String.format("%.1fK", this / 1000.0)
        else -> toString()
    }
}

/**
 * Matching is by author id, so every item by that author updates. Following hides the follow
 * button.
 */
private fun FeedHomeItemUi.applyFollowChangeTo(userId: String, isFollowing: Boolean): FeedHomeItemUi {
    return if (authorId == userId) copy(canFollowAuthor = !isFollowing) else this
}

fun FeedHomeUiState.applyFollowChange(
    userId: String,
    isFollowing: Boolean
): FeedHomeUiState {
    return copy(
        selectedItem = selectedItem.applyFollowChangeTo(userId = userId, isFollowing = isFollowing),
        items = items.map { item ->
            item.applyFollowChangeTo(userId = userId, isFollowing = isFollowing)
        }
    )
}

/**
 * Items whose gameId is null never match, because the gameId argument is non-null.
 */
private fun FeedHomeItemUi.applyCommentCountTo(gameId: String, commentsCount: Int): FeedHomeItemUi {
    return if (this.gameId == gameId) {
        copy(
            commentsCount = commentsCount,
            commentsText = commentsCount.formatCompactCount()
        )
    } else {
        this
    }
}

fun FeedHomeUiState.applyCommentCountChange(
    gameId: String,
    commentsCount: Int
): FeedHomeUiState {
    // The count is clamped once, so the selected item and the list entries get the same value.
    val normalizedCount = commentsCount.coerceAtLeast(0)
    return copy(
        selectedItem = selectedItem.applyCommentCountTo(
            gameId = gameId,
            commentsCount = normalizedCount
        ),
        items = items.map { item ->
            item.applyCommentCountTo(gameId = gameId, commentsCount = normalizedCount)
        }
    )
}

/**
 * Applies to this item only, with no id check, clamping the count at zero.
 */
fun FeedHomeItemUi.withCommentCount(commentsCount: Int): FeedHomeItemUi {
    val normalizedCount = commentsCount.coerceAtLeast(0)
    return copy(
        commentsCount = normalizedCount,
        commentsText = normalizedCount.formatCompactCount()
    )
}

fun FeedHomeItemUi.withLikeOptimistic(isLike: Boolean): FeedHomeItemUi {
    // The delta assumes the call flips the current state. Two likes in a row add 2. An unlike at 0
    // stays at 0.
    val nextCount = (likesCount + if (isLike) 1 else -1).coerceAtLeast(0)
    return copy(
        likesCount = nextCount,
        likesText = nextCount.formatCompactCount(),
        isLiked = isLike
    )
}

// Puts the published item first, dropping its older copy and unknown-type entries.
fun FeedHomeUiState.headInsertPublished(item: FeedHomeItemUi): FeedHomeUiState {
    // A null or blank gameId leaves the state unchanged.
    val gameId = item.gameId?.takeIf { it.isNotBlank() } ?: return this
    val remaining = items.filter { it.gameId != gameId && it.itemType != FeedItemType.UNKNOWN }
    return copy(
        selectedItem = item,
        items = listOf(item) + remaining
    )
}

private fun FeedHomeItemUi.applyLikeChangeTo(gameId: String, likesCount: Int, isLiked: Boolean): FeedHomeItemUi {
    return if (this.gameId == gameId) {
        copy(
            likesCount = likesCount,
            likesText = likesCount.formatCompactCount(),
            isLiked = isLiked
        )
    } else {
        this
    }
}

/**
 * likesCount is stored as given, with no clamping.
 */
fun FeedHomeUiState.applyLikeChange(
    gameId: String,
    isLiked: Boolean,
    likesCount: Int
): FeedHomeUiState {
    return copy(
        selectedItem = selectedItem.applyLikeChangeTo(gameId = gameId, likesCount = likesCount, isLiked = isLiked),
        items = items.map { item ->
            item.applyLikeChangeTo(gameId = gameId, likesCount = likesCount, isLiked = isLiked)
        }
    )
}

fun FeedHomeItemUi.interactionStatsKey(gestureType: FeedGestureType): String? {
    // Returns null when statsKey is null, otherwise the key and the gesture's wire value joined by
    // a colon.
    return statsKey?.let { "$it:${gestureType.wireValue}" }
}
