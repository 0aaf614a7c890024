package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null field is sent as null (or left out), which keeps the stored value.
 */
@Serializable
data class UpdateUserProfileRequest(
    @SerialName("username") val username: String? = null,
    @SerialName("bio") val bio: String? = null,
)
