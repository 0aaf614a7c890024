/*
 * Decodes a feed relay summary from JSON, mapping two snake_case keys to properties.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys default to null, except hasParticipants, which defaults to false.
 */
@Serializable
data class FeedRelaySummaryDto(
    @SerialName("can_join_relay")
    val canJoinRelay: Boolean? = null,
    val avatars: List<String>? = null,
    @SerialName("has_participants")
    val hasParticipants: Boolean = false,
    val participants: List<FeedRelayParticipantDto>? = null
)
