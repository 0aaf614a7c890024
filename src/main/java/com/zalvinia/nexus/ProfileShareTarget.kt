/*
 * Holds a profile share link, an optional user id and a moderation flag.
 */
package com.zalvinia.nexus

data class ProfileShareTarget(
    val shareUrl: String,
    val userId: String?,
    val showModeration: Boolean,
)
