/*
 * Recommendation text with foreground, background and icon color strings.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentRecommendResponse(
    val content: String,
    val foregroundColor: String,
    val backgroundColor: String,
    val iconColor: String
)
