package com.zalvinia.nexus

/** An address as the sign-in flows send it: without surrounding spaces, in lower case. */
internal fun String.normalizedAuthEmail(): String = trim().lowercase()

/**
 * Whether a reset code may be asked for this address: the rule of the forgot-password screen's
 * send button, at least five characters with an "@".
 */
internal fun String.isValidPasswordResetEmail(): Boolean = length >= 5 && contains("@")
