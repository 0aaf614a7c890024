/*
 * Closed set of outcomes a share can end in; only Failed and Unsupported carry detail: a message
 * with an optional cause, or a reason.
 */
package com.zalvinia.nexus.core.share

sealed interface ShareResult {
    data object Success : ShareResult

    data object Cancelled : ShareResult

    data object NotInstalled : ShareResult

    data class Failed(
        val message: String,
        val cause: Throwable? = null,
    ) : ShareResult

    data class Unsupported(val reason: String) : ShareResult
}
