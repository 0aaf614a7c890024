/*
 * Implements the session client on the Supabase SDK's auth plugin, and every call delegates to one
 * SupabaseClient. Some methods read back the session that client has stored. Password sign-in and
 * sign-up verification return that session. Sign-up, resend and Google sign-in return nothing, so
 * callers get the result from sessionEvents or currentSession.
 */
package com.zalvinia.nexus.account.data.api

import android.content.Intent
import com.zalvinia.nexus.account.data.mapper.toDomainSession
import com.zalvinia.nexus.account.domain.model.AuthSession
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.handleDeeplinks
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.exceptions.RestException
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SupabaseSdkSessionClient(
    private val supabaseClient: SupabaseClient,
) : SupabaseSessionClient {
    /**
     * This is built once per instance but stays cold: each collector subscribes to the SDK status
     * flow afresh and receives only authenticated sessions.
     */
    override val sessionEvents: Flow<AuthSession> = SessionEventsFlow(
        flow = supabaseClient.auth.sessionStatus,
    )

    override suspend fun signInWithPassword(email: String, password: String): AuthSession {
        supabaseClient.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        // The session is read after signInWith so it sees what that call stored; if no session
        // exists, this throws IllegalStateException instead of returning null.
        return supabaseClient.auth.currentSessionOrNull()?.toDomainSession()
            ?: error("Supabase session is empty")
    }

    override suspend fun refreshSession(refreshToken: String): AuthSession? {
        return supabaseClient.auth.refreshSession(refreshToken).toDomainSession()
    }

    override suspend fun currentSession(): AuthSession? {
        return supabaseClient.auth.currentSessionOrNull()?.toDomainSession()
    }

    override suspend fun signUpWithEmail(
        email: String,
        password: String,
        displayName: String,
        redirectUrl: String,
    ) {
        supabaseClient.auth.signUpWith(Email, redirectUrl = redirectUrl) {
            this.email = email
            this.password = password
            // The display name is sent as user metadata under display_name, and redirectUrl goes
            // to the SDK as the redirect target for sign-up.
            this.data = buildJsonObject {
                put("display_name", displayName)
            }
        }
    }

    override suspend fun verifySignUpOtp(email: String, otp: String): AuthSession {
        supabaseClient.auth.verifyEmailOtp(
            type = OtpType.Email.SIGNUP,
            email = email,
            token = otp,
        )
        // This uses the same read-back as password sign-in: verification stores the session, and
        // this returns it or throws if none exists.
        return supabaseClient.auth.currentSessionOrNull()?.toDomainSession()
            ?: error("Supabase session is empty")
    }

    override suspend fun resendSignUpOtp(email: String) {
        supabaseClient.auth.resendEmail(
            type = OtpType.Email.SIGNUP,
            email = email,
        )
    }

    override suspend fun signInWithGoogle(idToken: String, rawNonce: String) {
        // Exchanges a Google ID token, with its nonce, for a Supabase session; nothing is
        // returned, so the session must be read separately.
        supabaseClient.auth.signInWith(IDToken) {
            this.idToken = idToken
            this.provider = Google
            this.nonce = rawNonce
        }
    }

    @Throws(RestException::class)
    override suspend fun signOut() {
        supabaseClient.auth.signOut()
    }

    override fun handleAuthIntent(intent: Intent) {
        // This does not suspend, so a deep-link intent can be handed to the SDK without a
        // coroutine.
        supabaseClient.handleDeeplinks(intent)
    }
}
