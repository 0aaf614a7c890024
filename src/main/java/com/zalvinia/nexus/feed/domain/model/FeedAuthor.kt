/*
 * Domain model for a feed author; every field may be null.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedAuthor(
    val id: String?,
    val username: String?,
    val avatarUrl: String?
)
