/*
 * Holds one decoded page of feed items tied to a snapshot id, plus an optional next cursor.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only snapshot_id is required when decoding; any other absent key takes its default.
 */
@Serializable
data class FeedSnapshotPageDto(
    @SerialName("snapshot_id") val snapshotId: String,
    @SerialName("snapshot_recreated") val snapshotRecreated: Boolean = false,
    val list: List<FeedItemDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more_current") val hasMoreCurrent: Boolean = false,
)
