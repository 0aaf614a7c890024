/*
 * Holds the shared pieces of the cold-start cache: the schema version, the default age limit and
 * the Json settings. It also holds a factory for DefaultFeedColdStartCache and the mappings to and
 * from FeedColdStartEntry. save uses toColdStartEntry, and read uses toFeedHomeItem.
 */
@file:JvmName("FeedColdStartCacheKt")

package com.zalvinia.nexus.feed.presentation

import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset
import kotlinx.serialization.json.Json

/**
 * Bump this when the entry shape changes; read drops entries of any other version.
 */
internal const val FEED_COLD_START_SCHEMA_VERSION = 2
/**
 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; the 1000L makes the product a Long.
 */
const val DEFAULT_COLD_START_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L

/**
 * ignoreUnknownKeys lets stored JSON with extra fields still decode, so read doesn't fail and
 * clear the store because of them.
 */
internal val coldStartJson = Json {
    ignoreUnknownKeys = true
}

/**
 * Named like the interface so that call sites read like a constructor; callers can supply their
 * own clock and age limit.
 */
fun FeedColdStartCache(
    store: FeedColdStartStore,
    maxAgeMillis: Long = DEFAULT_COLD_START_MAX_AGE_MILLIS,
    now: () -> Long = System::currentTimeMillis,
): FeedColdStartCache {
    return DefaultFeedColdStartCache(
        store = store,
        maxAgeMillis = maxAgeMillis,
        now = now,
    )
}

/**
 * Stamps the current schema version and the given cachedAt, and maps each remix asset. itemType,
 * label texts, hasRemixAssets, relay and follow fields are not stored.
 */
internal fun FeedHomeItemUi.toColdStartEntry(cachedAt: Long): FeedColdStartEntry {
    return FeedColdStartEntry(
        schemaVersion = FEED_COLD_START_SCHEMA_VERSION,
        cachedAt = cachedAt,
        gameId = gameId,
        versionId = versionId,
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        title = title,
        subtitle = subtitle,
        authorName = authorName,
        authorId = authorId,
        authorAvatarUrl = authorAvatarUrl,
        likesCount = likesCount,
        commentsCount = commentsCount,
        remixCount = remixCount,
        remixAvatarUrls = remixAvatarUrls,
        remixAssets = remixAssets.map { asset ->
            FeedColdStartRemixAsset(
                slot = asset.slot,
                assetId = asset.assetId,
                assetUrl = asset.assetUrl,
                coverUrl = asset.coverUrl,
                isVideo = asset.isVideo,
            )
        },
        isLiked = isLiked,
    )
}

/**
 * itemType is always CONTENT because only content items are ever saved. The labels are rebuilt
 * from the counts instead of being stored. Relay and follow state are not stored: the item offers
 * no relay, and the follow button shows as for an unknown follow state.
 */
internal fun FeedColdStartEntry.toFeedHomeItem(): FeedHomeItemUi {
    return FeedHomeItemUi(
        gameId = gameId,
        versionId = versionId,
        itemType = FeedItemType.CONTENT,
        authorName = authorName,
        authorId = authorId,
        authorAvatarUrl = authorAvatarUrl,
        title = title,
        subtitle = subtitle,
        htmlUrl = htmlUrl,
        coverUrl = coverUrl,
        likesCount = likesCount,
        commentsCount = commentsCount,
        remixCount = remixCount,
        likesText = likesCount.formatCompactCount(),
        commentsText = commentsCount.formatCompactCount(),
        isLiked = isLiked,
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
        canFollowAuthor = true,
    )
}

/**
 * Takes content items with a non-blank htmlUrl, keeps the first three and returns the last of
 * them, or null if there are none. For example, eligible A, B gives B, and A, B, C, D gives C.
 */
fun List<FeedHomeItemUi>.coldStartCandidate(): FeedHomeItemUi? {
    return asSequence()
        .filter { item -> item.itemType == FeedItemType.CONTENT && !item.htmlUrl.isNullOrBlank() }
        .take(3)
        .lastOrNull()
}
