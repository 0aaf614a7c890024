/*
 * Turns network DTOs for user profiles, follows, recommendations and games into domain models,
 * mostly by copying fields one to one. The non-trivial part is a game's remix summary. Private
 * helpers decide which remix assets count as images or videos and pick a thumbnail for each. From
 * those they build both the avatar URL strip and a slot-ordered asset list. The generic pagination
 * mapper takes a per-item mapper, so the same function builds pages of games and of follow users.
 */
package com.zalvinia.nexus.users.data.mapper

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.users.data.dto.FollowResponseDto
import com.zalvinia.nexus.users.data.dto.FollowUserDto
import com.zalvinia.nexus.users.data.dto.GameAuthorDto
import com.zalvinia.nexus.users.data.dto.GameDto
import com.zalvinia.nexus.users.data.dto.GameRemixAssetDto
import com.zalvinia.nexus.users.data.dto.GameRemixSummaryDto
import com.zalvinia.nexus.users.data.dto.RecommendedUsersDto
import com.zalvinia.nexus.users.data.dto.UserProfileDto
import com.zalvinia.nexus.users.domain.model.FollowResponse
import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.GameAuthor
import com.zalvinia.nexus.users.domain.model.GameRemixAsset
import com.zalvinia.nexus.users.domain.model.Page
import com.zalvinia.nexus.users.domain.model.RecommendedUsers
import com.zalvinia.nexus.users.domain.model.UserProfile

fun UserProfileDto.toDomain(): UserProfile = UserProfile(
    userId = userId,
    avatar = avatar,
    username = username,
    bio = bio,
    followersCount = followersCount,
    followingCount = followingCount,
    isFollowed = isFollowed,
    blockedByMe = blockedByMe,
    likesCount = likesCount,
    postsCount = postsCount,
    taskCount = taskCount
)

fun FollowResponseDto.toDomain(): FollowResponse = FollowResponse(
    targetUserId = targetUserId,
    isFollowing = isFollowing,
    followersCount = followersCount
)

fun FollowUserDto.toDomain(): FollowUser = FollowUser(
    userId = userId,
    username = username,
    avatar = avatar,
    bio = bio,
    isFollowing = isFollowing
)

fun RecommendedUsersDto.toDomain(): RecommendedUsers = RecommendedUsers(
    scene = scene,
    users = data.map { it.toDomain() }
)

/**
 * A missing author maps to null. A missing remix gives a null remixCount but empty avatar and
 * asset lists, because both remix helpers are extensions on a nullable receiver.
 */
fun GameDto.toDomain(): Game = Game(
    id = id,
    agentGameId = agentGameId,
    status = status,
    title = title,
    htmlUrl = htmlUrl,
    coverUrl = coverUrl,
    createdAt = createdAt,
    author = author?.toDomain(),
    isLiked = isLiked,
    isFollowed = isFollowed,
    likesCount = likesCount,
    commentsCount = commentsCount,
    remixCount = remix?.count,
    remixAvatarUrls = remix.displayAvatarUrls(),
    remixAssets = remix.toRemixAssets()
)

/**
 * Declared asset types counted as video; isImageOrVideo accepts these too, so every video asset
 * also passes that filter.
 */
private val remixVideoTypes = setOf("video", "ai_video", "comment_video")

// Falls back from the declared type to the MIME type, then to the file extension of any known URL.
private fun GameRemixAssetDto.isVideo(): Boolean {
    val type = assetType
    // A non-null assetType decides on its own, even if it is not in the set: type "image" with an
    // .mp4 URL is not video, and no later check runs.
    if (type != null) return type in remixVideoTypes
    val mime = mimeType
    if (mime != null && mime.startsWith("video/")) return true
    // The query string is cut off before the extension is read, so "media/clip.MP4?sig=1" gives
    // "MP4", lowercased to "mp4", which counts as video. A URL with no dot yields "" and matches
    // nothing.
    return listOfNotNull(assetUrl, coverUrl, thumbnailUrl).any { ref ->
        val ext = ref
            .substringBefore('?')
            .substringAfterLast('.', "")
            .lowercase()
        ext in setOf("mp4", "mov", "m4v", "webm", "3gp")
    }
}

/**
 * Same precedence as isVideo. An unknown declared type such as "audio" rejects the asset outright.
 * With neither type nor MIME, any asset with assetUrl or coverUrl passes, while thumbnailUrl alone
 * does not.
 */
private fun GameRemixAssetDto.isImageOrVideo(): Boolean {
    val type = assetType
    if (type != null) {
        return type in remixVideoTypes || type in setOf(
            "image",
            "photo",
            "ai_image",
            "sticker",
            "comment_image"
        )
    }
    val mime = mimeType
    if (mime != null) {
        return mime.startsWith("image/") || mime.startsWith("video/")
    }
    return assetUrl != null || coverUrl != null
}

/**
 * Only the first non-null URL is tested for blankness, so a blank coverUrl gives null even when
 * thumbnailUrl is set.
 */
private fun GameRemixAssetDto.displayThumb(): String? =
    (coverUrl ?: thumbnailUrl ?: assetUrl)?.takeIf { it.isNotBlank() }

// Prefers thumbnails of the remix assets; uses the plain avatar list only when none are available.
private fun GameRemixSummaryDto?.displayAvatarUrls(): List<String> {
    if (this == null) return emptyList()
    // Values are taken in the map's own iteration order here; unlike toRemixAssets, nothing is
    // sorted by slot.
    val fromAssets = (assets ?: emptyMap()).values
        .filter { it.isImageOrVideo() }
        .mapNotNull { it.displayThumb() }
    // Thumbnails from assets are already non-blank; the blank filter matters for the avatar
    // fallback. distinct keeps the first of repeated URLs, so two assets sharing one cover show
    // once.
    return (fromAssets.ifEmpty { avatars ?: emptyList() })
        .mapNotNull { it.takeIf { url -> url.isNotBlank() } }
        .distinct()
}

private fun GameRemixSummaryDto?.toRemixAssets(): List<GameRemixAsset> {
    if (this == null) return emptyList()
    return (assets ?: emptyMap()).entries
        .filter { (_, asset) -> asset.isImageOrVideo() }
        .sortedBy { it.key }
        .mapNotNull { (slot, asset) ->
            val assetId = asset.assetId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            GameRemixAsset(
                slot = slot,
                assetId = assetId,
                assetUrl = asset.assetUrl,
                coverUrl = asset.displayThumb(),
                isVideo = asset.isVideo()
            )
        }
}

fun GameAuthorDto.toDomain(): GameAuthor = GameAuthor(
    id = id,
    name = name,
    avatar = avatar
)

/**
 * Page metadata is copied unchanged; only items are converted, in their original order.
 */
fun <T, R> BasePaginationDto<T>.toDomain(mapper: (T) -> R): Page<R> = Page(
    items = items.map(mapper),
    page = page,
    limit = limit,
    total = total,
    hasMore = hasMore
)
