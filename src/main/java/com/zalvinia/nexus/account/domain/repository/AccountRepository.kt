/*
 * Declares every account operation: session observation and lookup, email and Google sign-in,
 * OTP-based sign-up, password reset, account deletion and sign-out. Calls that can fail return
 * AppResult, while session lookups return a nullable AuthSession instead. Sign-up is split in two:
 * signUpWithEmail yields no user, and verifySignUpOtp yields the User. Password reset is likewise
 * three separate calls: request, verify, and confirm, which takes a reset ticket instead of an
 * email.
 */
package com.zalvinia.nexus.account.domain.repository

import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.model.CurrentUserProfile
import com.zalvinia.nexus.account.domain.model.EmailRegisteredResponse
import com.zalvinia.nexus.account.domain.model.PasswordResetVerifyData
import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.core.common.AppResult
import kotlinx.coroutines.flow.Flow

interface AccountRepository {
    /**
     * Not a suspend function; it returns a Flow for callers to collect, and null is a possible
     * emitted value.
     */
    fun getAuthSessionEvents(): Flow<AuthSession?>

    suspend fun getStoredSession(): AuthSession?

    suspend fun getCurrentUserProfile(): AppResult<CurrentUserProfile>

    suspend fun signIn(email: String, password: String): AppResult<User>

    suspend fun signUpWithEmail(email: String, password: String, displayName: String): AppResult<Unit>

    suspend fun verifySignUpOtp(email: String, otp: String): AppResult<User>

    suspend fun resendSignUpOtp(email: String): AppResult<Unit>

    /**
     * Reports the outcome as a nullable session rather than an AppResult, so a failed refresh
     * carries no error detail.
     */
    suspend fun refreshSession(): AuthSession?

    suspend fun signInWithGoogle(idToken: String, rawNonce: String): AppResult<User>

    suspend fun checkEmailRegistered(email: String): AppResult<EmailRegisteredResponse>

    suspend fun requestPasswordReset(email: String): AppResult<Unit>

    suspend fun verifyPasswordReset(email: String, otp: String): AppResult<PasswordResetVerifyData>

    suspend fun confirmPasswordReset(resetTicket: String, newPassword: String): AppResult<Unit>

    suspend fun requestAccountDeleteCode(): AppResult<Unit>

    /**
     * All three inputs are nullable and default to null, so callers can pass any subset by name.
     */
    suspend fun deleteAccount(
        verificationCode: String? = null,
        appleAuthorizationCode: String? = null,
        reason: String? = null,
    ): AppResult<Unit>

    suspend fun signOut(): AppResult<Unit>

    /**
     * Unlike signOut, returns nothing, so no failure is reported to the caller.
     */
    suspend fun clearLocalSession()
}
