/*
 * One stats event to report; eventType, feedSessionId, occurredAtMs and itemType are required, and
 * every other field defaults to null.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedStatsRequest(
    val eventType: FeedStatsEventType,
    val feedSessionId: String,
    val snapshotId: String? = null,
    val occurredAtMs: Long,
    val itemType: FeedItemType,
    val contentId: String? = null,
    val versionId: String? = null,
    val adId: String? = null,
    val gestureType: FeedGestureType? = null
)
