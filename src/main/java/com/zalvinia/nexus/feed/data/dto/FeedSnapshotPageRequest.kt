/*
 * Serializable payload with one required cursor string, which has no default value.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedSnapshotPageRequest(
    val cursor: String,
)
