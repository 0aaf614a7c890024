/*
 * Builds the FeedHomeItemUi that seeds the game details screen before fuller data loads, in three
 * ways. One builder uses a fetched users-domain Game. One covers a freshly created game known only
 * by id and an optional title. One covers a game created from a GameTemplate. All three set
 * canJoinRelay and canFollowAuthor to false and leave relay avatars empty. The two created-game
 * builders take their author and "generating" subtitle text from AppStrings, so they need a
 * Context.
 */
package com.zalvinia.nexus

import android.content.Context
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.users.domain.model.Game

/**
 * Builds the first item for the game details screen from a users-domain Game, before fuller data
 * arrives. Blank author names and titles fall back to fixed English text rather than AppStrings.
 * hasRemixAssets is true only when at least one remix asset exists.
 */
fun Game.toGameDetailsInitialItem(): FeedHomeItemUi {
    // Null or negative server counts become 0, so the raw count and its formatted label always
    // agree. For example, -3 shows as 0.
    val likes = (likesCount ?: 0).coerceAtLeast(0)
    // Comments get the same clamp as likes, while remixCount is passed through as given, with no
    // clamp.
    val comments = (commentsCount ?: 0).coerceAtLeast(0)
    // status is read with ifBlank, so an empty or whitespace-only status shows the fixed fallback
    // subtitle. Remix assets are copied field by field into FeedRemixAsset in their original
    // order, and a null isLiked reads as false.
    return FeedHomeItemUi(
        gameId = id,
        authorName = author?.name?.takeIf { it.isNotBlank() } ?: "Catnip Creator",
        authorAvatarUrl = author?.avatar,
        authorId = author?.id,
        title = title?.takeIf { it.isNotBlank() } ?: "Untitled Game",
        subtitle = status.ifBlank { "Tap, remix, publish" },
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        likesCount = likes,
        commentsCount = comments,
        remixCount = remixCount,
        likesText = likes.formatMetricCount(),
        commentsText = comments.formatMetricCount(),
        isLiked = isLiked ?: false,
        remixAvatarUrls = remixAvatarUrls,
        hasRemixAssets = remixAssets.isNotEmpty(),
        remixAssets = remixAssets.map { asset ->
            FeedRemixAsset(
                slot = asset.slot,
                assetId = asset.assetId,
                assetUrl = asset.assetUrl,
                coverUrl = asset.coverUrl,
                isVideo = asset.isVideo,
            )
        },
        canJoinRelay = false,
        relayAvatarUrls = emptyList(),
        canFollowAuthor = false,
    )
}

/**
 * Placeholder item for a game that has just been created. Every metric is zero, with the labels
 * written as literal "0" rather than passed through formatMetricCount. The author is the localized
 * "you" and the description says the game is generating.
 */
fun createdGameInitialItem(
    context: Context,
    gameId: String,
    title: String?,
): FeedHomeItemUi {
    // remixCount is null here rather than 0, unlike likes and comments. htmlUrl and coverUrl are
    // also null, so no page or cover is set until this item is replaced.
    return FeedHomeItemUi(
        gameId = gameId,
        authorName = AppStrings.Common.you.get(context),
        authorAvatarUrl = null,
        title = title?.takeIf { it.isNotBlank() } ?: AppStrings.Game.game.get(context),
        subtitle = AppStrings.Game.generating.get(context),
        htmlUrl = null,
        coverUrl = null,
        likesCount = 0,
        commentsCount = 0,
        remixCount = null,
        likesText = "0",
        commentsText = "0",
        isLiked = false,
        remixAvatarUrls = emptyList(),
        hasRemixAssets = false,
        canJoinRelay = false,
        relayAvatarUrls = emptyList(),
        canFollowAuthor = false,
    )
}

/**
 * Like createdGameInitialItem, but the template's html and cover URLs show right away. A blank or
 * null template title falls back to the localized "template" text.
 */
fun GameTemplate.toCreatedGameDetailsInitialItem(
    context: Context,
    gameId: String,
): FeedHomeItemUi {
    // Only the title fallback text and the two URLs differ from createdGameInitialItem. The game
    // id comes from the caller, not from the template.
    return FeedHomeItemUi(
        gameId = gameId,
        authorName = AppStrings.Common.you.get(context),
        authorAvatarUrl = null,
        title = title?.takeIf { it.isNotBlank() } ?: AppStrings.Game.template.get(context),
        subtitle = AppStrings.Game.generating.get(context),
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        likesCount = 0,
        commentsCount = 0,
        remixCount = null,
        likesText = "0",
        commentsText = "0",
        isLiked = false,
        remixAvatarUrls = emptyList(),
        hasRemixAssets = false,
        canJoinRelay = false,
        relayAvatarUrls = emptyList(),
        canFollowAuthor = false,
    )
}
