/*
 * Serializable JSON body whose single required field is the email.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetRequest(
    @SerialName("email") val email: String,
)
