/*
 * Carries the reset_ticket and optional expires_in fields from JSON.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing expires_in decodes as null, but reset_ticket must be present.
 */
@Serializable
data class PasswordResetVerifyDataDto(
    @SerialName("reset_ticket")
    val resetTicket: String,
    @SerialName("expires_in")
    val expiresIn: Long? = null
)
