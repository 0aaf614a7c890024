/*
 * One cursor-based page of feed items tied to a snapshot id.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedSnapshotPage(
    val snapshotId: String,
    val snapshotRecreated: Boolean,
    val list: List<FeedItem>,
    val nextCursor: String?,
    val hasMoreCurrent: Boolean
)
