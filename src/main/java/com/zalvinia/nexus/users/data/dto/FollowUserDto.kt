package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isFollowing tells whether the caller follows this user; a missing value reads as false.
 */
@Serializable
data class FollowUserDto(
    @SerialName("user_id") val userId: String,
    @SerialName("username") val username: String,
    @SerialName("avatar") val avatar: String? = null,
    @SerialName("bio") val bio: String? = null,
    @SerialName("is_following") val isFollowing: Boolean = false,
)
