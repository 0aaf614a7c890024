/*
 * Converts feed network DTOs into domain models, and converts outgoing stats requests into their
 * DTO. Most of the logic is in item mapping. Each FeedItemDto has its type and render-variant
 * strings matched case-insensitively into enums that fall back to UNKNOWN. Its remix and relay
 * summaries are reduced to flags, avatar lists and filtered asset lists. Page mappers pass every
 * entry through the item mapper. Remix assets are classified by declared asset type first, then
 * MIME type, then the file extension of their URLs.
 */
package com.zalvinia.nexus.feed.data.mapper

import com.zalvinia.nexus.feed.data.dto.FeedAuthorDto
import com.zalvinia.nexus.feed.data.dto.FeedDto
import com.zalvinia.nexus.feed.data.dto.FeedItemDto
import com.zalvinia.nexus.feed.data.dto.FeedItemPageDto
import com.zalvinia.nexus.feed.data.dto.FeedLikeResponseDto
import com.zalvinia.nexus.feed.data.dto.FeedPaginationDto
import com.zalvinia.nexus.feed.data.dto.FeedRelaySummaryDto
import com.zalvinia.nexus.feed.data.dto.FeedRemixAssetDto
import com.zalvinia.nexus.feed.data.dto.FeedRemixSummaryDto
import com.zalvinia.nexus.feed.data.dto.FeedSnapshotPageDto
import com.zalvinia.nexus.feed.data.dto.FeedStatsAckDto
import com.zalvinia.nexus.feed.data.dto.FeedStatsRequestDto
import com.zalvinia.nexus.feed.domain.model.Feed
import com.zalvinia.nexus.feed.domain.model.FeedAuthor
import com.zalvinia.nexus.feed.domain.model.FeedItem
import com.zalvinia.nexus.feed.domain.model.FeedItemPage
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.domain.model.FeedLikeResult
import com.zalvinia.nexus.feed.domain.model.FeedPagination
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset
import com.zalvinia.nexus.feed.domain.model.FeedRenderVariant
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.model.FeedStatsAck
import com.zalvinia.nexus.feed.domain.model.FeedStatsRequest
import java.util.Locale
import kotlinx.serialization.json.contentOrNull

/**
 * Copies fields one to one, with no defaults or normalization.
 */
fun FeedDto.toDomain(): Feed {
    return Feed(
        id = id,
        title = title,
        description = description,
        coverUrl = coverUrl,
        videoUrl = videoUrl,
        templateId = templateId,
        templateName = templateName,
        commentsCount = commentsCount,
        createdAt = createdAt,
        likesCount = likesCount,
        sharesCount = sharesCount
    )
}

fun FeedItemPageDto.toDomain(): FeedItemPage {
    return FeedItemPage(
        list = list.map(FeedItemDto::toDomain),
        pagination = pagination.toDomain()
    )
}

fun FeedSnapshotPageDto.toDomain(): FeedSnapshotPage {
    return FeedSnapshotPage(
        snapshotId = snapshotId,
        snapshotRecreated = snapshotRecreated,
        list = list.map(FeedItemDto::toDomain),
        nextCursor = nextCursor,
        hasMoreCurrent = hasMoreCurrent
    )
}

fun FeedPaginationDto.toDomain(): FeedPagination {
    return FeedPagination(
        page = page,
        limit = limit,
        total = total,
        totalPages = totalPages,
        hasMoreCurrent = hasMoreCurrent
    )
}

fun FeedItemDto.toDomain(): FeedItem {
    // Remix assets are computed once so hasRemixAssets and remixAssets always agree.
    val remixAssets = remix?.toRemixAssets().orEmpty()
    return FeedItem(
        id = id,
        versionId = versionId,
        itemType = itemType.toFeedItemType(),
        renderVariant = renderVariant.toFeedRenderVariant(),
        agentGameId = agentGameId,
        status = status,
        isFinalStatus = isFinalStatus,
        title = title,
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        landingUrl = landingUrl,
        sortOrder = sortOrder,
        createdAt = createdAt,
        author = author?.toDomain(),
        isLiked = isLiked,
        isFollowed = isFollowed,
        likesCount = likesCount,
        commentsCount = commentsCount,
        currentVersion = currentVersion?.contentOrNull,
        hasRemix = remix != null,
        remixCount = remix?.count,
        remixAvatarUrls = remix.remixAvatarUrls(),
        hasRemixAssets = remixAssets.isNotEmpty(),
        remixAssets = remixAssets,
        hasRelay = relay != null,
        // Without an explicit flag, any present relay is considered joinable.
        canJoinRelay = relay?.canJoinRelay ?: (relay != null),
        relayAvatarUrls = relay.relayAvatarUrls(),
        parentRemixAuthor = parentRemix
            ?.takeIf { it.available != false }
            ?.author
            ?.toDomain()
            ?.username,
        parentRemixTitle = parentRemix
            ?.takeIf { it.available != false }
            ?.title,
        parentRemixContentId = parentRemix
            ?.takeIf { it.available != false }
            ?.contentId,
    )
}

/**
 * Thumbnails of image or video assets are preferred. The summary's avatars are used only when no
 * asset yields a thumbnail. Blanks and duplicates are then dropped. A null receiver gives an empty
 * list. For example, a cover "c1" and a coverless "v.mp4" video give ["c1", "v.mp4"], and the
 * avatars are ignored.
 */
private fun FeedRemixSummaryDto?.remixAvatarUrls(): List<String> {
    return (this?.assets.orEmpty().values
        .filter { it.isImageOrVideo() }
        .mapNotNull { it.displayThumbnailUrl() }
        .takeIf { it.isNotEmpty() }
        ?: this?.avatars.orEmpty())
        .mapNotNull { it.takeIf(String::isNotBlank) }
        .distinct()
}

/**
 * Entries are sorted by route key, so keys "b" and "a" produce slot "a" first. Entries with a
 * missing or blank assetId are dropped after the type filter.
 */
private fun FeedRemixSummaryDto.toRemixAssets(): List<FeedRemixAsset> {
    return assets.orEmpty()
        .filter { (_, asset) -> asset.isImageOrVideo() }
        .toSortedMap()
        .mapNotNull { (routeKey, asset) ->
            val assetId = asset.assetId?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            FeedRemixAsset(
                slot = routeKey,
                assetId = assetId,
                assetUrl = asset.assetUrl,
                coverUrl = asset.displayThumbnailUrl(),
                isVideo = asset.isVideo(),
            )
        }
}

/**
 * A declared assetType decides alone, so "photo" returns false even with a video MIME type.
 * Without one, the query string is stripped and the extension is lowercased. For example,
 * "clip.MP4?t=1" gives "mp4", a match. A URL with no dot yields "", which never matches.
 */
private fun FeedRemixAssetDto.isVideo(): Boolean {
    assetType?.let {
        return it in VIDEO_ASSET_TYPES
    }
    if (mimeType?.startsWith("video/") == true) return true
    return listOfNotNull(assetUrl, coverUrl, thumbnailUrl).any { value ->
        value.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT) in VIDEO_EXTENSIONS
    }
}

/**
 * Returns the first non-blank of cover, thumbnail and asset URL, or null if all three are blank or
 * missing.
 */
private fun FeedRemixAssetDto.displayThumbnailUrl(): String? {
    return coverUrl?.takeIf(String::isNotBlank)
        ?: thumbnailUrl?.takeIf(String::isNotBlank)
        ?: assetUrl?.takeIf(String::isNotBlank)
}

/**
 * Uses the same precedence as isVideo. An assetType outside REMIX_ASSET_TYPES rejects the asset
 * even when its MIME type is an image.
 */
private fun FeedRemixAssetDto.isImageOrVideo(): Boolean {
    assetType?.let {
        return it in REMIX_ASSET_TYPES
    }
    if (mimeType?.startsWith("image/") == true || mimeType?.startsWith("video/") == true) return true
    return listOfNotNull(assetUrl, coverUrl, thumbnailUrl).any { value ->
        value.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT) in REMIX_FILE_EXTENSIONS
    }
}

/**
 * Participant avatars are preferred. The summary's avatars are used only when no participant has a
 * non-blank avatar. Blanks and duplicates are removed either way.
 */
private fun FeedRelaySummaryDto?.relayAvatarUrls(): List<String> {
    return (this?.participants.orEmpty()
        .mapNotNull { it.avatar?.takeIf(String::isNotBlank) }
        .takeIf { it.isNotEmpty() }
        ?: this?.avatars.orEmpty())
        .filter(String::isNotBlank)
        .distinct()
}

/**
 * Asset types are compared exactly, with no lowercasing, unlike the file extensions.
 */
private val REMIX_ASSET_TYPES = setOf("ai_image", "ai_video", "comment_image", "comment_video", "meme", "photo", "video")
private val VIDEO_ASSET_TYPES = setOf("ai_video", "comment_video", "video")
private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "webm", "3gp")
private val REMIX_FILE_EXTENSIONS =
    setOf("jpg", "jpeg", "png", "gif", "webp", "heic", "heif", "bmp", "mp4", "mov", "m4v", "webm")

/**
 * A non-blank name overrides username, and a non-blank avatar overrides avatarUrl; blank values
 * fall through to the second field.
 */
fun FeedAuthorDto.toDomain(): FeedAuthor {
    return FeedAuthor(
        id = id,
        username = name?.takeIf(String::isNotBlank) ?: username,
        avatarUrl = avatar?.takeIf(String::isNotBlank) ?: avatarUrl
    )
}

/**
 * Enums become their wire strings; a null gestureType stays null.
 */
fun FeedStatsRequest.toDto(): FeedStatsRequestDto {
    return FeedStatsRequestDto(
        eventType = eventType.wireValue,
        feedSessionId = feedSessionId,
        snapshotId = snapshotId,
        occurredAtMs = occurredAtMs,
        itemType = itemType.toWireValue(),
        contentId = contentId,
        versionId = versionId,
        adId = adId,
        gestureType = gestureType?.wireValue
    )
}

fun FeedStatsAckDto.toDomain(): FeedStatsAck {
    return FeedStatsAck(accepted = accepted)
}

fun FeedLikeResponseDto.toDomain(): FeedLikeResult {
    return FeedLikeResult(
        feedId = feedId,
        isLiked = isLiked,
        likesCount = likesCount
    )
}

/**
 * Matching ignores case, so "AD" maps to AD. A null or unrecognized value maps to UNKNOWN.
 */
private fun String?.toFeedItemType(): FeedItemType {
    return when (this?.lowercase(Locale.ROOT)) {
        "content" -> FeedItemType.CONTENT
        "ad" -> FeedItemType.AD
        else -> FeedItemType.UNKNOWN
    }
}

/**
 * Matching ignores case; a null or unrecognized variant maps to UNKNOWN.
 */
private fun String?.toFeedRenderVariant(): FeedRenderVariant {
    return when (this?.lowercase(Locale.ROOT)) {
        "qualified" -> FeedRenderVariant.QUALIFIED
        "pinned" -> FeedRenderVariant.PINNED
        "recommended" -> FeedRenderVariant.RECOMMENDED
        else -> FeedRenderVariant.UNKNOWN
    }
}

/**
 * Every value round-trips through toFeedItemType, including UNKNOWN, which is sent as "unknown".
 */
private fun FeedItemType.toWireValue(): String {
    return when (this) {
        FeedItemType.CONTENT -> "content"
        FeedItemType.AD -> "ad"
        FeedItemType.UNKNOWN -> "unknown"
    }
}
