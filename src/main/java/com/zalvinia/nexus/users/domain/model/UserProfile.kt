/*
 * Holds one user's profile; apart from userId and username, every field is nullable and may be
 * absent.
 */
package com.zalvinia.nexus.users.domain.model

data class UserProfile(
    val userId: String,
    val avatar: String?,
    val username: String,
    val bio: String?,
    val followersCount: Int?,
    val followingCount: Int?,
    val isFollowed: Boolean?,
    val blockedByMe: Boolean?,
    val likesCount: Int?,
    val postsCount: Int?,
    val taskCount: Int?
)
