/*
 * Immutable value pairing a target user's id with follow state and follower count.
 */
package com.zalvinia.nexus.users.domain.model

data class FollowResponse(
    val targetUserId: String,
    val isFollowing: Boolean,
    val followersCount: Int
)
