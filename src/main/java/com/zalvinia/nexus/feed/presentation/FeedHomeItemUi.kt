/*
 * Holds everything one home-feed card needs to render, including raw counts alongside their
 * preformatted text, remix and relay avatars, and parent-content attribution. The item type
 * decides whether the card can be tracked: statsKey turns the identifiers into one string key, or
 * null when they are missing or blank.
 */
package com.zalvinia.nexus.feed.presentation

import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset

data class FeedHomeItemUi(
    val gameId: String?,
    val versionId: String? = null,
    val adId: String? = null,
    val landingUrl: String? = null,
    val itemType: FeedItemType = FeedItemType.CONTENT,
    val authorName: String,
    val authorId: String? = null,
    val authorAvatarUrl: String?,
    val title: String,
    val subtitle: String,
    val htmlUrl: String?,
    val coverUrl: String?,
    val likesCount: Int,
    val commentsCount: Int,
    val remixCount: Int?,
    val likesText: String,
    val commentsText: String,
    val isLiked: Boolean,
    val remixAvatarUrls: List<String>,
    val hasRemixAssets: Boolean,
    val remixAssets: List<FeedRemixAsset> = emptyList(),
    val canJoinRelay: Boolean,
    val relayAvatarUrls: List<String>,
    val canFollowAuthor: Boolean,
    val parentFromAuthor: String? = null,
    val parentFromTitle: String? = null,
    val parentFromContentId: String? = null,
    val isAd: Boolean = false
) {
    val statsKey: String?
        get() = when (itemType) {
            FeedItemType.CONTENT -> {
                // The `return null` exits the getter itself, so a null or blank gameId gives the
                // whole key as null rather than an empty segment.
                val normalizedGameId = gameId?.takeIf { it.isNotBlank() } ?: return null
                // Both ids are required; for example, gameId "g1" with versionId "v2" yields
                // "content:g1:v2", while versionId "  " yields null.
                val normalizedVersionId = versionId?.takeIf { it.isNotBlank() } ?: return null
                "content:$normalizedGameId:$normalizedVersionId"
            }
            // A non-blank adId wins, with gameId as fallback; for example, adId "" and gameId "g7"
            // gives "ad:g7", and both blank gives null.
            FeedItemType.AD -> "ad:${adId?.takeIf { it.isNotBlank() } ?: gameId?.takeIf { it.isNotBlank() } ?: return null}"
            FeedItemType.UNKNOWN -> null
        }

    companion object {
        /**
         * Because the type is UNKNOWN, statsKey is always null for this sample card, so it never
         * carries a tracking key; its counts and count texts are set to matching values.
         */
        val placeholder: FeedHomeItemUi = FeedHomeItemUi(
            gameId = null,
            itemType = FeedItemType.UNKNOWN,
            authorName = "Catnip Studio",
            authorAvatarUrl = null,
            title = "Daily Remix",
            subtitle = "Tap, remix, publish",
            htmlUrl = null,
            coverUrl = null,
            likesCount = 128,
            commentsCount = 36,
            remixCount = 12,
            likesText = "128",
            commentsText = "36",
            isLiked = false,
            remixAvatarUrls = emptyList(),
            hasRemixAssets = false,
            remixAssets = emptyList(),
            canJoinRelay = true,
            relayAvatarUrls = emptyList(),
            canFollowAuthor = true
        )
    }
}
