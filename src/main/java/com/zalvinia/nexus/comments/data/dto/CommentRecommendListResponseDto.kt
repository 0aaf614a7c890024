/*
 * Wraps the recommended comment list; a missing list reads as empty.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentRecommendListResponseDto(
    @SerialName("list") val list: List<CommentRecommendResponseDto> = emptyList(),
)
