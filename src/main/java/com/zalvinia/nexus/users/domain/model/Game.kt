/*
 * Immutable game record built from nullable fields. The remix fields default to null or to empty
 * lists, so constructors may omit them.
 */
package com.zalvinia.nexus.users.domain.model

/**
 * status is a plain String rather than an enum, so any value is accepted unchecked.
 */
data class Game(
    val id: String,
    val agentGameId: String?,
    val status: String,
    val title: String?,
    val htmlUrl: String?,
    val coverUrl: String?,
    val createdAt: String?,
    val author: GameAuthor?,
    val isLiked: Boolean?,
    val isFollowed: Boolean?,
    val likesCount: Int?,
    val commentsCount: Int?,
    val remixCount: Int? = null,
    val remixAvatarUrls: List<String> = emptyList(),
    val remixAssets: List<GameRemixAsset> = emptyList()
)
