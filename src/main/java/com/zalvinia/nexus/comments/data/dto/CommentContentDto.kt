/*
 * Serializable comment content: text, asset ids under JSON key assets_ids, and asset objects;
 * absent keys decode as null.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentContentDto(
    val text: String? = null,
    @SerialName("assets_ids") val assetsIds: List<String>? = null,
    val assets: List<UserAssetDto>? = null,
)
