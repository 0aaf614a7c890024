package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; every other field decodes as null when absent.
 */
@Serializable
data class FeedDto(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("template_id") val templateId: String? = null,
    @SerialName("template_name") val templateName: String? = null,
    @SerialName("comments_count") val commentsCount: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("shares_count") val sharesCount: Int? = null,
)
