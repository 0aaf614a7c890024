package com.zalvinia.nexus.home.presentation

/**
 * Turns a count into badge text: null at zero or below, capped at "99+".
 */
internal fun Int.toBadgeText(): String? {
    return when {
        this <= 0 -> null
        this > 99 -> "99+"
        else -> toString()
    }
}
