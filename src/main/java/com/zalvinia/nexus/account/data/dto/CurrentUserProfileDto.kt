package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user's profile as the account layer reads it; only user_id is required.
 */
@Serializable
data class CurrentUserProfileDto(
    @SerialName("user_id") val userId: String,
    @SerialName("username") val username: String? = null,
    @SerialName("avatar") val avatar: String? = null,
)
