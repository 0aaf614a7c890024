/*
 * Request-side comment content with only text and asset ids, serialized under key assets_ids; each
 * field defaults to null.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentContentRequestDto(
    val text: String? = null,
    @SerialName("assets_ids") val assetsIds: List<String>? = null,
)
