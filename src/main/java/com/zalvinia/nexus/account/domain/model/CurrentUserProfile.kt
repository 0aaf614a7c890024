/*
 * A user's id plus an optional username and avatar.
 */
package com.zalvinia.nexus.account.domain.model

data class CurrentUserProfile(
    val userId: String,
    val username: String?,
    val avatar: String?
)
