/*
 * Declares the authentication operations the account data layer needs, keeping the SDK behind
 * plain strings, domain sessions and an Android intent.
 */
package com.zalvinia.nexus.account.data.api

import android.content.Intent
import com.zalvinia.nexus.account.domain.model.AuthSession
import io.github.jan.supabase.exceptions.RestException
import kotlinx.coroutines.flow.Flow

interface SupabaseSessionClient {
    /**
     * In the SDK implementation, only authenticated sessions are emitted.
     */
    val sessionEvents: Flow<AuthSession>

    suspend fun signInWithPassword(email: String, password: String): AuthSession

    suspend fun refreshSession(refreshToken: String): AuthSession?

    suspend fun currentSession(): AuthSession?

    suspend fun signUpWithEmail(email: String, password: String, displayName: String, redirectUrl: String)

    suspend fun verifySignUpOtp(email: String, otp: String): AuthSession

    suspend fun resendSignUpOtp(email: String)

    suspend fun signInWithGoogle(idToken: String, rawNonce: String)

    /**
     * This tells Java callers and readers that a failed sign-out surfaces as a RestException.
     */
    @Throws(RestException::class)
    suspend fun signOut()

    fun handleAuthIntent(intent: Intent)
}
