/*
 * Describes one blocked account; only userId is non-null, while the name, avatar and block time
 * may be absent.
 */
package com.zalvinia.nexus.moderation.domain.model

data class BlockedUser(
    val userId: String,
    val username: String?,
    val avatarUrl: String?,
    val blockedAt: String?,
)
