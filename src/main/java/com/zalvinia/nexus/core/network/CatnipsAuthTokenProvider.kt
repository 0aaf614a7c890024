/*
 * Process-wide holder of the current access token. It delegates refreshes to a pluggable handler
 * and broadcasts session invalidation as a flow event.
 */
package com.zalvinia.nexus.core.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object CatnipsAuthTokenProvider {
    private val _sessionInvalidatedEvents = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
    )
    val sessionInvalidatedEvents: SharedFlow<Unit> = _sessionInvalidatedEvents.asSharedFlow()

    /**
     * Blank tokens are stored as null.
     */
    @Volatile var accessToken: String? = null
        set(value) { field = value?.takeIf { it.isNotBlank() } }

    @Volatile private var refreshHandler: AuthTokenRefreshHandler? = null

    fun setRefreshHandler(handler: AuthTokenRefreshHandler?) {
        refreshHandler = handler
    }

    @Throws(InterruptedException::class)
    fun refreshAccessToken(staleToken: String?): String? {
        val latestToken = accessToken
        // If another caller has already replaced the stale token, the newer one is returned
        // without calling the handler; for example, stale A with current B gives B.
        if (!staleToken.isNullOrBlank() && !latestToken.isNullOrBlank() && staleToken != latestToken) {
            return latestToken
        }
        return refreshHandler?.refreshAccessToken(staleToken)
    }

    fun notifySessionInvalidated() {
        accessToken = null
        // tryEmit never suspends, and the one extra buffer slot lets an event wait for slow
        // collectors.
        _sessionInvalidatedEvents.tryEmit(Unit)
    }
}
