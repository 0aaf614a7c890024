package com.zalvinia.nexus.core.common

/**
 * A failure with the message to show, what caused it, the server's error code if any, and a
 * short code for logs.
 */
data class AppError(
    override val message: String?,
    override val cause: Throwable? = null,
    val code: String? = null,
    val debugCode: String? = null,
) : Exception(message, cause)
