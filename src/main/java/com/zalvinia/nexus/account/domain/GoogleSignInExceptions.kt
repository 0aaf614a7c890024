package com.zalvinia.nexus.account.domain

import android.content.IntentSender

/**
 * Google sign-in ended without a token and without an error to show: the user closed the account
 * chooser, or the device has no Google account ("No Google accounts" in the message).
 */
class GoogleSignInCancelledException(
    message: String?,
    cause: Throwable? = null,
) : Exception(message, cause)

/**
 * Google needs the user to grant access on a screen of its own before sign-in can go on; the
 * caller launches [intentSender] for a result under REQ_DRIVE_AUTHORIZATION.
 */
class GoogleSignInAuthorizationRequired(
    val intentSender: IntentSender,
) : Exception("Google authorization required")
