package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A backend user; provider is the sign-in method name ("email", "google", "apple").
 */
@Serializable
data class UserDto(
    @SerialName("id") val id: String,
    @SerialName("email") val email: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("phone_number") val phoneNumber: String? = null,
    @SerialName("email_verified") val isEmailVerified: Boolean = false,
    @SerialName("provider") val provider: String? = null,
)
