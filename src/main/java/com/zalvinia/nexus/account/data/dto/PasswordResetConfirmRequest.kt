/*
 * JSON body pairing a reset ticket with the new password; neither field has a default.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetConfirmRequest(
    @SerialName("reset_ticket") val resetTicket: String,
    @SerialName("new_password") val newPassword: String,
)
