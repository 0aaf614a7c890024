/*
 * Bundles an image URL, serialized under the key image_url, with its list of typed areas and a
 * prompt into one record.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegenerateDesignItemDto(
    @SerialName("image_url")
    val imageUrl: String,
    val areas: List<RegenerateDesignAreaDto>,
    val prompt: String,
)
