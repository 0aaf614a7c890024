/*
 * Immutable account record: id, the email-verified flag and provider are required, the rest are
 * nullable, and createdAtMillis defaults to null.
 */
package com.zalvinia.nexus.account.domain.model

data class User(
    val id: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: String?,
    val phoneNumber: String?,
    val isEmailVerified: Boolean,
    val provider: AuthProvider,
    val createdAtMillis: Long? = null,
)
