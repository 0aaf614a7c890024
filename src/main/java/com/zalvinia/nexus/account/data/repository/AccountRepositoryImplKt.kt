/*
 * Turns auth exceptions into short user-facing messages and detects a reused refresh token.
 * Callers pass any Throwable. Anything these helpers do not recognise falls back to a generic
 * message.
 */
package com.zalvinia.nexus.account.data.repository

import com.zalvinia.nexus.core.common.AppResult

import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException

import java.io.IOException

private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(error)
    }
}

/**
 * True only for an AuthRestException whose errorCode is RefreshTokenAlreadyUsed. Every other error
 * is false.
 */
internal fun Throwable.isRefreshTokenAlreadyUsed(): Boolean {
    return this is AuthRestException &&
        errorCode == AuthErrorCode.RefreshTokenAlreadyUsed
}

internal fun Throwable.toAuthMessage(): String {
    // Checked first, so any IOException gets the connection message before auth codes are
    // considered.
    if (this is IOException) {
        return "Network unavailable. Please check your connection."
    }
    // A non-auth exception, or an auth exception with no code, gets the generic message.
    val authCode = (this as? AuthRestException)?.errorCode ?: return "Something went wrong. Please try again."
    // Several codes share one message. For example, EmailExists and IdentityAlreadyExists both
    // read as already registered. Unlisted codes fall through to the generic text.
    return when (authCode) {
        AuthErrorCode.InvalidCredentials ->
            "Invalid email or password."

        AuthErrorCode.EmailNotConfirmed,
        AuthErrorCode.ProviderEmailNeedsVerification ->
            "Please verify your email before signing in."

        AuthErrorCode.UserAlreadyExists,
        AuthErrorCode.EmailExists,
        AuthErrorCode.IdentityAlreadyExists ->
            "This email is already registered."

        AuthErrorCode.UserNotFound ->
            "No account found for this email."

        AuthErrorCode.WeakPassword ->
            "Password is too weak. Please choose a stronger one."

        AuthErrorCode.OtpExpired ->
            "The code has expired. Please request a new one."

        AuthErrorCode.OverRequestRateLimit,
        AuthErrorCode.OverEmailSendRateLimit,
        AuthErrorCode.OverSmsSendRateLimit ->
            "Too many attempts. Please try again later."

        AuthErrorCode.UserBanned ->
            "This account is not available."

        AuthErrorCode.SessionExpired,
        AuthErrorCode.SessionNotFound ->
            "Your session has expired. Please sign in again."

        else ->
            "Something went wrong. Please try again."
    }
}

/**
 * Matches substrings of the exception message, ignoring case, in order. A message containing both
 * "Unacceptable audience" and "network" gets the configuration text. A null message becomes empty
 * and yields "Google sign-in failed".
 */
internal fun Throwable.toGoogleSignInMessage(): String {
    val errorMessage = message.orEmpty()
    return when {
        errorMessage.contains("Unacceptable audience", ignoreCase = true) -> {
            "Google sign-in is not configured for this app yet."
        }

        errorMessage.contains("network", ignoreCase = true) -> {
            "Network unavailable"
        }

        else -> "Google sign-in failed"
    }
}
