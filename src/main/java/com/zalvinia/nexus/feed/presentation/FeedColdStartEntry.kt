package com.zalvinia.nexus.feed.presentation

import kotlinx.serialization.Serializable

/**
 * The stored form of the cold-start feed item; schemaVersion and cachedAt decide whether a read
 * may use it.
 */
@Serializable
internal data class FeedColdStartEntry(
    val schemaVersion: Int,
    val cachedAt: Long,
    val gameId: String?,
    val versionId: String?,
    val htmlUrl: String?,
    val coverUrl: String?,
    val title: String,
    val subtitle: String,
    val authorName: String,
    val authorId: String?,
    val authorAvatarUrl: String?,
    val likesCount: Int,
    val commentsCount: Int,
    val remixCount: Int?,
    val remixAvatarUrls: List<String> = emptyList(),
    val remixAssets: List<FeedColdStartRemixAsset> = emptyList(),
    val isLiked: Boolean = false,
)
