/*
 * Encodes email and otp as JSON keys matching the property names.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetVerifyRequest(
    val email: String,
    val otp: String
)
