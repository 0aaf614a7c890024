/*
 * Maps a game-domain Game to the FeedHomeItemUi that a details page draws first. Blank text is
 * replaced with fixed fallback strings, and counts are clamped before they are formatted.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.formatCompactCount

/**
 * Same mapping for the game-domain Game, but that model exposes no remix data here. So remix
 * fields are fixed empty and hasRemixAssets is false, while canJoinRelay comes from the model. The
 * status description uses its wireValue string.
 */
fun com.zalvinia.nexus.game.domain.model.Game.toGameDetailsInitialItem(): FeedHomeItemUi {
    // A null count becomes 0 and a negative one is raised to 0, so likesCount = -3 shows as 0. The
    // same clamped value feeds both the number and its compact text.
    val likes = (likesCount ?: 0).coerceAtLeast(0)
    val comments = (commentsCount ?: 0).coerceAtLeast(0)
    return FeedHomeItemUi(
        gameId = id,
        authorName = author?.name?.takeIf { it.isNotBlank() } ?: "Catnip Creator",
        authorAvatarUrl = author?.avatar,
        title = title?.takeIf { it.isNotBlank() } ?: "Untitled Game",
        subtitle = status.wireValue.ifBlank { "Tap, remix, publish" },
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        likesCount = likes,
        commentsCount = comments,
        remixCount = null,
        likesText = likes.formatCompactCount(),
        commentsText = comments.formatCompactCount(),
        isLiked = isLiked ?: false,
        remixAvatarUrls = emptyList(),
        hasRemixAssets = false,
        canJoinRelay = hasRelay,
        relayAvatarUrls = emptyList(),
        canFollowAuthor = false,
    )
}
