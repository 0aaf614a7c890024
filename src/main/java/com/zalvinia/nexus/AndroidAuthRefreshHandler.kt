/*
 * Gets a fresh access token for the network layer, with one lock so concurrent callers don't each
 * start a refresh. Each call reads the stored session, refreshes it through the repository when
 * needed, and clears the local session and notifies the token provider on a definitive auth
 * failure or an empty result.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.network.AuthTokenRefreshHandler
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import java.io.IOException
import kotlinx.coroutines.runBlocking

class AndroidAuthRefreshHandler(
    private val accountRepository: AccountRepository
) : AuthTokenRefreshHandler {
    private val refreshLock = Any()

    override fun refreshAccessToken(staleToken: String?): String? = synchronized(refreshLock) {
        runBlocking {
            val currentSession = accountRepository.getStoredSession()
            // If another caller has already replaced the stale token, return the stored token
            // instead of refreshing again; a null or blank staleToken always forces a refresh.
            if (!staleToken.isNullOrBlank() && currentSession?.accessToken != staleToken) {
                return@runBlocking currentSession?.accessToken
            }

            val refreshedToken = try {
                accountRepository.refreshSession()?.accessToken
            } catch (throwable: Throwable) {
                // Failures that are not definitive, such as I/O errors, return null but keep the
                // session so a later call can retry.
                if (!throwable.isDefinitiveAuthFailure()) return@runBlocking null
                accountRepository.clearLocalSession()
                CatnipsAuthTokenProvider.notifySessionInvalidated()
                return@runBlocking null
            }
            if (!refreshedToken.isNullOrBlank()) return@runBlocking refreshedToken
            accountRepository.clearLocalSession()
            CatnipsAuthTokenProvider.notifySessionInvalidated()
            refreshedToken
        }
    }

    /**
     * Matches exception types by simple class name and reads the status and error codes through
     * reflection, so a failed lookup gives null and counts as not definitive unless the other code
     * matches.
     */
    private fun Throwable.isDefinitiveAuthFailure(): Boolean {
        if (this is IOException) return false

        val className = this::class.java.simpleName
        if (className == "AuthSessionMissingException") return true
        if (className != "AuthRestException") return false

        val statusCode = runCatching {
            this::class.java.methods
                .firstOrNull { it.name == "getStatusCode" }
                ?.invoke(this) as? Int
        }.getOrNull()
        val errorCode = runCatching {
            this::class.java.methods
                .firstOrNull { it.name == "getErrorCode" }
                ?.invoke(this)
                ?.toString()
        }.getOrNull()

        return errorCode in setOf(
            "BadJwt",
            "SessionNotFound",
            "SessionExpired",
            "RefreshTokenNotFound",
            "RefreshTokenAlreadyUsed",
            "NoAuthorization",
            "UserBanned",
            "UserNotFound"
        ) || statusCode == 401 || statusCode == 403
    }
}
