/*
 * Serializable event record whose Kotlin properties are written and read under the snake_case keys
 * given by SerialName.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * eventType, feedSessionId, occurredAtMs and itemType have no defaults, so decoding fails if any
 * is missing, while the nullable IDs and gestureType fall back to null.
 */
@Serializable
data class FeedStatsRequestDto(
    @SerialName("event_type") val eventType: String,
    @SerialName("feed_session_id") val feedSessionId: String,
    @SerialName("snapshot_id") val snapshotId: String? = null,
    @SerialName("occurred_at_ms") val occurredAtMs: Long,
    @SerialName("item_type") val itemType: String,
    @SerialName("content_id") val contentId: String? = null,
    @SerialName("version_id") val versionId: String? = null,
    @SerialName("ad_id") val adId: String? = null,
    @SerialName("gesture_type") val gestureType: String? = null,
)
