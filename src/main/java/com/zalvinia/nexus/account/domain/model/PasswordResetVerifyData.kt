/*
 * Result of verifying a password reset, with an optional expiresIn.
 */
package com.zalvinia.nexus.account.domain.model

data class PasswordResetVerifyData(
    val resetTicket: String,
    val expiresIn: Long?
)
