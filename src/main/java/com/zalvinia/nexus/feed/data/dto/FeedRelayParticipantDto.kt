/*
 * Decoded relay participant: id is required; name and avatar may be missing.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedRelayParticipantDto(
    val id: String,
    val name: String? = null,
    val avatar: String? = null,
)
