package com.zalvinia.nexus.account.domain.model

/**
 * Accounts created within the last ten seconds count as new.
 */
private const val NEW_USER_WINDOW_MILLIS = 10_000L

/**
 * True when [User.createdAtMillis] lies less than [NEW_USER_WINDOW_MILLIS] before now.
 */
fun User.isNewUser(): Boolean {
    // A missing creation time is never treated as new.
    val created = createdAtMillis ?: return false
    return System.currentTimeMillis() - created < NEW_USER_WINDOW_MILLIS
}
