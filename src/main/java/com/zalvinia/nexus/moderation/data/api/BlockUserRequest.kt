/*
 * JSON request body for blocking a user, sending the target id as target_user_id.
 */
package com.zalvinia.nexus.moderation.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockUserRequest(
    @SerialName("target_user_id")
    val targetUserId: String
)
