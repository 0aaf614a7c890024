/*
 * Groups FollowUser entries under the scene string they were requested for.
 */
package com.zalvinia.nexus.users.domain.model

data class RecommendedUsers(
    val scene: String,
    val users: List<FollowUser>
)
