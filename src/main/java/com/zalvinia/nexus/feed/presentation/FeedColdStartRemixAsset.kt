/*
 * Serializable data class describing one remix asset in a slot; both URLs may be null.
 */
package com.zalvinia.nexus.feed.presentation

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedColdStartRemixAsset(
    val slot: String,
    val assetId: String,
    val assetUrl: String?,
    val coverUrl: String?,
    val isVideo: Boolean,
)
