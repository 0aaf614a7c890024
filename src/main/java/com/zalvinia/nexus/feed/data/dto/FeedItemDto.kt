package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * One feed entry; every field defaults to null, so a payload that lacks any key still decodes.
 * current_version may be a number or a numeric string, so it stays a raw primitive.
 */
@Serializable
data class FeedItemDto(
    val id: String? = null,
    @SerialName("version_id") val versionId: String? = null,
    @SerialName("item_type") val itemType: String? = null,
    @SerialName("render_variant") val renderVariant: String? = null,
    @SerialName("agent_game_id") val agentGameId: String? = null,
    val status: String? = null,
    @SerialName("is_final_status") val isFinalStatus: Boolean? = null,
    val title: String? = null,
    @SerialName("html_url") val htmlUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("landing_url") val landingUrl: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val author: FeedAuthorDto? = null,
    @SerialName("is_liked") val isLiked: Boolean? = null,
    @SerialName("is_followed") val isFollowed: Boolean? = null,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("comments_count") val commentsCount: Int? = null,
    @SerialName("current_version") val currentVersion: JsonPrimitive? = null,
    val remix: FeedRemixSummaryDto? = null,
    val relay: FeedRelaySummaryDto? = null,
    @SerialName("parent_remix") val parentRemix: FeedParentRemixDto? = null,
)
