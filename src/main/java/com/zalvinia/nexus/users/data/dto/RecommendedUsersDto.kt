/*
 * Serializable recommended users: decoding requires scene, and a missing data field becomes an
 * empty list.
 */
package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecommendedUsersDto(
    val scene: String,
    val data: List<FollowUserDto> = emptyList()
)
