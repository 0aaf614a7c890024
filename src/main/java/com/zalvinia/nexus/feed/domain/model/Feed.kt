/*
 * Domain model for one feed item, where only the id is required.
 */
package com.zalvinia.nexus.feed.domain.model

/**
 * All fields except id are nullable, so callers must handle absent counts, URLs and text.
 */
data class Feed(
    val id: String,
    val title: String?,
    val description: String?,
    val coverUrl: String?,
    val videoUrl: String?,
    val templateId: String?,
    val templateName: String?,
    val commentsCount: Int?,
    val createdAt: String?,
    val likesCount: Int?,
    val sharesCount: Int?
)
