package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Counts and relation flags default to null when absent; isFollowed and blockedByMe are relative
 * to the caller.
 */
@Serializable
data class UserProfileDto(
    @SerialName("user_id") val userId: String,
    @SerialName("avatar") val avatar: String? = null,
    @SerialName("username") val username: String,
    @SerialName("bio") val bio: String? = null,
    @SerialName("followers_count") val followersCount: Int? = null,
    @SerialName("following_count") val followingCount: Int? = null,
    @SerialName("is_followed") val isFollowed: Boolean? = null,
    @SerialName("blocked_by_me") val blockedByMe: Boolean? = null,
    @SerialName("likes_count") val likesCount: Int? = null,
    @SerialName("posts_count") val postsCount: Int? = null,
    @SerialName("task_count") val taskCount: Int? = null,
)
