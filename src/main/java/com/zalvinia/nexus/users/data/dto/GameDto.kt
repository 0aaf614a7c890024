package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A game as listed on a profile; status is required, the rest may be absent.
 */
@Serializable
data class GameDto(
    @SerialName("id") val id: String,
    @SerialName("agent_game_id") val agentGameId: String? = null,
    @SerialName("status") val status: String,
    @SerialName("title") val title: String? = null,
    @SerialName("html_url") val htmlUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("author") val author: GameAuthorDto? = null,
    @SerialName("is_liked") val isLiked: Boolean? = null,
    @SerialName("is_followed") val isFollowed: Boolean? = null,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("comments_count") val commentsCount: Int? = null,
    @SerialName("remix") val remix: GameRemixSummaryDto? = null,
)
