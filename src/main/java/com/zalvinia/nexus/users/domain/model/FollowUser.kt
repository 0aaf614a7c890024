package com.zalvinia.nexus.users.domain.model

// --- Follow Models ---

data class FollowUser(
    val userId: String,
    val username: String,
    val avatar: String?,
    val bio: String?,
    val isFollowing: Boolean
)
