/*
 * Holds one game record: a required id, status and three Boolean flags, plus nullable text,
 * counts, author and viewer-state fields.
 */
package com.zalvinia.nexus.game.domain.model

/**
 * Data class equality compares every field, so a changed count makes instances unequal.
 */
data class Game(
    val id: String,
    val agentGameId: String?,
    val status: GameStatus,
    val isFinalStatus: Boolean?,
    val title: String?,
    val htmlUrl: String?,
    val coverUrl: String?,
    val pkgUrl: String?,
    val sortOrder: Int?,
    val createdAt: String?,
    val author: GameAuthor?,
    val isLiked: Boolean?,
    val isFollowed: Boolean?,
    val likesCount: Int?,
    val commentsCount: Int?,
    val currentVersion: String?,
    val sharedCount: Int?,
    val hasRelay: Boolean,
    val hasRemix: Boolean,
    val isOriginal: Boolean?,
    val hasTweaks: Boolean,
)
