package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id is required. current_version may be a number or a numeric string, so it stays raw;
 * relay, remix and tweaks are read only for their presence.
 */
@Serializable
data class GameDto(
    val id: String,
    @SerialName("agent_game_id") val agentGameId: String? = null,
    val status: String? = null,
    @SerialName("is_final_status") val isFinalStatus: Boolean? = null,
    val title: String? = null,
    @SerialName("html_url") val htmlUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("pkg_url") val pkgUrl: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val author: GameAuthorDto? = null,
    @SerialName("is_liked") val isLiked: Boolean? = null,
    @SerialName("is_followed") val isFollowed: Boolean? = null,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("comments_count") val commentsCount: Int? = null,
    @SerialName("current_version") val currentVersion: JsonElement? = null,
    @SerialName("shared_count") val sharedCount: Int? = null,
    val relay: JsonElement? = null,
    val remix: JsonElement? = null,
    @SerialName("is_original") val isOriginal: Boolean? = null,
    val tweaks: JsonElement? = null,
)
