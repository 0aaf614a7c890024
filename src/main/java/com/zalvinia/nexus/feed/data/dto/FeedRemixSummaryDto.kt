/*
 * Holds a feed item's remix summary decoded from JSON, where any missing field becomes null.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only viewer_has_remixed is renamed, so other JSON keys must match property names exactly.
 */
@Serializable
data class FeedRemixSummaryDto(
    val count: Int? = null,
    @SerialName("viewer_has_remixed")
    val viewerHasRemixed: Boolean? = null,
    val avatars: List<String>? = null,
    val assets: Map<String, FeedRemixAssetDto>? = null,
)
