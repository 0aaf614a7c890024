package com.zalvinia.nexus

/**
 * Fallback creator, game and subtitle labels for game details.
 */
data class NotificationGameDetailsFallbacks(
    val creator: String,
    val game: String,
    val subtitle: String,
)
