/*
 * Serializable reply whose accepted flag defaults to false when the field is missing from the
 * input.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedStatsAckDto(
    val accepted: Boolean = false,
)
