package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field may be absent; the mapper prefers name over username and avatar over avatar_url.
 */
@Serializable
data class FeedAuthorDto(
    val id: String? = null,
    val name: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    @SerialName("avatar_url")
    val avatarUrl: String? = null,
)
