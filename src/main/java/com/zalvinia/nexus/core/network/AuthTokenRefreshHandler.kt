/*
 * Callback that turns a failed token into a replacement token, or null.
 */
package com.zalvinia.nexus.core.network

fun interface AuthTokenRefreshHandler {
    @Throws(InterruptedException::class)
    fun refreshAccessToken(staleToken: String?): String?
}
