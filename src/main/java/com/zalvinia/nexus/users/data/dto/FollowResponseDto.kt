/*
 * Follow state and follower count returned for one target user; all three fields are required.
 */
package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowResponseDto(
    @SerialName("target_user_id") val targetUserId: String,
    @SerialName("is_following") val isFollowing: Boolean,
    @SerialName("followers_count") val followersCount: Int,
)
