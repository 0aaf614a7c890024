/*
 * Immutable value for one feed entry; most fields are nullable, but type, render variant, remix
 * and relay flags and avatar URL lists are always set.
 */
package com.zalvinia.nexus.feed.domain.model

/**
 * Data class equality and copy() span every field; remixAssets and the parent remix fields default
 * to an empty list or null.
 */
data class FeedItem(
    val id: String?,
    val versionId: String?,
    val itemType: FeedItemType,
    val renderVariant: FeedRenderVariant,
    val agentGameId: String?,
    val status: String?,
    val isFinalStatus: Boolean?,
    val title: String?,
    val htmlUrl: String?,
    val coverUrl: String?,
    val landingUrl: String?,
    val sortOrder: Int?,
    val createdAt: String?,
    val author: FeedAuthor?,
    val isLiked: Boolean?,
    val isFollowed: Boolean?,
    val likesCount: Int?,
    val commentsCount: Int?,
    val currentVersion: String?,
    val hasRemix: Boolean,
    val remixCount: Int?,
    val remixAvatarUrls: List<String>,
    val hasRemixAssets: Boolean,
    val remixAssets: List<FeedRemixAsset> = emptyList(),
    val hasRelay: Boolean,
    val canJoinRelay: Boolean,
    val relayAvatarUrls: List<String>,
    val parentRemixAuthor: String? = null,
    val parentRemixTitle: String? = null,
    val parentRemixContentId: String? = null,
)
