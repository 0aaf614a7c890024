/*
 * One asset filling a named slot; both URLs may be null.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedRemixAsset(
    val slot: String,
    val assetId: String,
    val assetUrl: String?,
    val coverUrl: String?,
    val isVideo: Boolean
)
