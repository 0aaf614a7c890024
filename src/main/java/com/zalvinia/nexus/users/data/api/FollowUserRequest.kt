/*
 * Body of the follow request, with the target sent under the JSON key target_user_id.
 */
package com.zalvinia.nexus.users.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowUserRequest(
    @SerialName("target_user_id") val targetUserId: String,
    val action: String
)
