/*
 * Implements the account repository over two back ends: a Supabase session client for password,
 * Google and OTP sign-in, sign-up and token refresh, and an HTTP API for the profile, email
 * checks, password reset and account deletion. Sessions that the client returns are written to the
 * session store, and later reads prefer the store over the client's own state. Client calls go
 * through safeAuthCall, which turns failures into an AppError with an auth message and any
 * Supabase error code. API calls go through requestData or requestUnit, which wrap safeApiCall on
 * the io dispatcher. Sign-out and deletion clear the store and ignore a failed remote sign-out.
 */
package com.zalvinia.nexus.account.data.repository

import android.util.Log
import com.zalvinia.nexus.account.data.api.AccountApi
import com.zalvinia.nexus.account.data.api.SupabaseSessionClient
import com.zalvinia.nexus.account.data.dto.AccountDeleteRequest
import com.zalvinia.nexus.account.data.dto.PasswordResetConfirmRequest
import com.zalvinia.nexus.account.data.dto.PasswordResetRequest
import com.zalvinia.nexus.account.data.dto.PasswordResetVerifyRequest
import com.zalvinia.nexus.account.data.mapper.toDomain
import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.model.CurrentUserProfile
import com.zalvinia.nexus.account.domain.model.EmailRegisteredResponse
import com.zalvinia.nexus.account.domain.model.PasswordResetVerifyData
import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.account.domain.repository.AuthSessionStore
import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.safeApiCall
import io.github.jan.supabase.auth.exception.AuthRestException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class AccountRepositoryImpl(
    private val api: AccountApi,
    private val supabaseSessionClient: SupabaseSessionClient,
    private val emailConfirmationRedirectUrl: String,
    private val sessionStore: AuthSessionStore,
    private val dispatchers: AppDispatchers,
) : AccountRepository {

    /**
     * Each emitted session, including null, is saved to the store as a side effect. The save runs
     * only while something collects this flow, and it runs once for every collector.
     */
    private val authSessionEvents: Flow<AuthSession?> =
        supabaseSessionClient.sessionEvents.onEach { session -> sessionStore.save(session) }

    override fun getAuthSessionEvents(): Flow<AuthSession?> = authSessionEvents

    /**
     * The store wins. Only when it holds nothing is the client's current session used, and that
     * session is then cached so the next read skips the client.
     */
    override suspend fun getStoredSession(): AuthSession? = sessionStore.read()
        ?: supabaseSessionClient.currentSession()?.also { sessionStore.save(it) }

    override suspend fun refreshSession(): AuthSession? {
        // The refresh token comes only from the stored session. A missing session or a null or
        // blank token returns null without calling the client.
        val refreshToken = sessionStore.read()?.refreshToken?.takeIf { it.isNotBlank() } ?: return null
        val session = try {
            supabaseSessionClient.refreshSession(refreshToken)
        } catch (throwable: Throwable) {
            // A refresh token that was already used is the only error absorbed; the code falls
            // back to the client's current session. Any other failure propagates to the caller
            // uncaught.
            if (!throwable.isRefreshTokenAlreadyUsed()) throw throwable
            supabaseSessionClient.currentSession()
        } ?: return null
        // The store is updated only when a non-null session came back.
        sessionStore.save(session)
        return session
    }

    override suspend fun clearLocalSession() {
        sessionStore.clear()
    }

    override suspend fun signIn(email: String, password: String): AppResult<User> = safeAuthCall {
        // The session is saved before its user is returned, so a failure in either the sign-in or
        // the save becomes a Failure.
        supabaseSessionClient.signInWithPassword(email = email, password = password).also { sessionStore.save(it) }.currentUser
    }

    override suspend fun signInWithGoogle(idToken: String, rawNonce: String): AppResult<User> = withContext(dispatchers.io) {
        runCatching {
            Log.i("CatnipsAuth", "repo google signIn start idTokenLen=${idToken.length} nonceLen=${rawNonce.length}")
            // The return value is ignored; the session is read back from the client afterwards. A
            // null session makes checkNotNull throw, which runCatching turns into a Failure.
            supabaseSessionClient.signInWithGoogle(idToken = idToken, rawNonce = rawNonce)
            val session = checkNotNull(supabaseSessionClient.currentSession()) {
                "Google sign-in completed without a session"
            }
            // Only the last six characters of the user id are logged, and only the lengths of the
            // token and nonce.
            Log.i("CatnipsAuth", "repo google session userId=${session.currentUser.id.takeLast(6)} provider=${session.currentUser.provider}")
            sessionStore.save(session)
            Log.i("CatnipsAuth", "repo google session saved")
            AppResult.Success(session.currentUser)
        }.getOrElse { throwable ->
            val message = throwable.toGoogleSignInMessage()
            Log.w("CatnipsAuth", "repo google signIn failure $message")
            AppResult.Failure(AppError(message, throwable))
        }
    }

    override suspend fun signUpWithEmail(email: String, password: String, displayName: String): AppResult<Unit> = safeAuthCall {
        // No session is saved here; the user is stored later by verifySignUpOtp.
        supabaseSessionClient.signUpWithEmail(
            email = email,
            password = password,
            displayName = displayName,
            redirectUrl = emailConfirmationRedirectUrl,
        )
        Unit
    }

    override suspend fun verifySignUpOtp(email: String, otp: String): AppResult<User> = safeAuthCall {
        supabaseSessionClient.verifySignUpOtp(email = email, otp = otp).also { sessionStore.save(it) }.currentUser
    }

    override suspend fun resendSignUpOtp(email: String): AppResult<Unit> = safeAuthCall {
        supabaseSessionClient.resendSignUpOtp(email = email)
        Unit
    }

    override suspend fun getCurrentUserProfile(): AppResult<CurrentUserProfile> =
        requestData { api.getCurrentUserProfile() }.map { it.toDomain() }

    /**
     * Failures of the API and client sign-out are swallowed, so the store is always cleared. Only
     * an exception from clearing reaches safeApiCall.
     */
    override suspend fun signOut(): AppResult<Unit> = safeApiCall(dispatchers.io) {
        runCatching { api.signOut() }
        runCatching { supabaseSessionClient.signOut() }
        sessionStore.clear()
    }

    override suspend fun checkEmailRegistered(email: String): AppResult<EmailRegisteredResponse> =
        requestData { api.checkEmailRegistered(email) }.map { it.toDomain() }

    override suspend fun requestPasswordReset(email: String): AppResult<Unit> =
        requestUnit { api.requestPasswordReset(PasswordResetRequest(email = email)) }

    override suspend fun verifyPasswordReset(email: String, otp: String): AppResult<PasswordResetVerifyData> =
        requestData { api.verifyPasswordReset(PasswordResetVerifyRequest(email = email, otp = otp)) }.map { it.toDomain() }

    override suspend fun confirmPasswordReset(resetTicket: String, newPassword: String): AppResult<Unit> =
        requestUnit { api.confirmPasswordReset(PasswordResetConfirmRequest(resetTicket = resetTicket, newPassword = newPassword)) }

    override suspend fun requestAccountDeleteCode(): AppResult<Unit> = requestUnit { api.requestAccountDeleteCode() }

    override suspend fun deleteAccount(verificationCode: String?, appleAuthorizationCode: String?, reason: String?): AppResult<Unit> =
        safeApiCall(dispatchers.io) {
            // If this call throws, the lines below are skipped and the local session stays in
            // place.
            api.deleteAccount(
                AccountDeleteRequest(
                    verificationCode = verificationCode,
                    appleAuthorizationCode = appleAuthorizationCode,
                    reason = reason,
                ),
            )
            // Clear the local session, then sign out remotely; a failed remote
            // sign-out is ignored.
            sessionStore.clear()
            runCatching { supabaseSessionClient.signOut() }
        }

    /**
     * A null data field becomes an IllegalStateException inside safeApiCall, so successes carry a
     * non-null T.
     */
    private suspend fun <T> requestData(request: suspend () -> com.zalvinia.nexus.core.network.BaseResponseDto<T>): AppResult<T & Any> =
        safeApiCall(dispatchers.io) { checkNotNull(request().data) { "Response data is empty" } }

    /**
     * The response body is discarded; success means only that the request did not throw.
     */
    private suspend fun requestUnit(request: suspend () -> com.zalvinia.nexus.core.network.BaseResponseDto<Unit?>): AppResult<Unit> =
        safeApiCall(dispatchers.io) { request(); Unit }

    private suspend fun <T> safeAuthCall(request: suspend () -> T): AppResult<T> = withContext(dispatchers.io) {
        runCatching { AppResult.Success(request()) }.getOrElse {
            // The code is filled only for AuthRestException and is null for any other throwable.
            AppResult.Failure(AppError(message = it.toAuthMessage(), cause = it, code = (it as? AuthRestException)?.errorCode?.value))
        }
    }

    /**
     * Only a Success is transformed; a Failure passes through with its original error.
     */
    private inline fun <T, R> AppResult<T>.map(transform: (T) -> R): AppResult<R> = when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(error)
    }
}
