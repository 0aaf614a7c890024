package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

/**
 * Encodes to {"limit": ...}: how many items the first snapshot page holds.
 */
@Serializable
data class CreateFeedSnapshotRequest(
    val limit: Int,
)
