package com.zalvinia.nexus.account.domain.model

/**
 * An authenticated session: tokens and the signed-in user.
 */
data class AuthSession(
    val accessToken: String,
    val refreshToken: String?,
    val currentUser: User
)
