/*
 * Runs a one-step Google sign-in through the Android Credential Manager. A Google ID option built
 * from the web client id goes into a credential request, and the result is checked to be a Google
 * ID token credential. Only the token string is returned. The cancel and no-account errors are
 * mapped to the app's own cancellation exception.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.zalvinia.nexus.account.domain.GoogleSignInCancelledException

/** Request code under which the result of a Google authorization screen returns to the Activity. */
const val REQ_DRIVE_AUTHORIZATION = 9101

/**
 * Gets a Google ID token through the Credential Manager, for the app's sign-in with Google. The
 * token is asked for without a nonce, so it is handed on as it is.
 */
class GoogleCredentialSignIn(
    private val webClientId: String,
) {
    /**
     * Shows Google's account chooser and returns the ID token of the chosen account. A closed
     * chooser, or a device without a Google account, ends in [GoogleSignInCancelledException];
     * any other failure is thrown as the Credential Manager reports it.
     */
    suspend fun getIdToken(context: Context): String {
        // Every Google account of the device is offered, not only those that signed in before,
        // so a first sign-in also works.
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(webClientId)
            .setFilterByAuthorizedAccounts(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        val response = try {
            // getCredential suspends while the chooser is shown. Only the two caught exception
            // types are translated, and every other failure escapes unchanged.
            CredentialManager.create(context).getCredential(context, request)
        } catch (e: GetCredentialCancellationException) {
            throw GoogleSignInCancelledException(e.message ?: "Google sign-in cancelled", e)
        } catch (e: NoCredentialException) {
            throw GoogleSignInCancelledException("No Google accounts available: ${e.message}", e)
        }
        val credential = response.credential
        // Any other kind of credential, such as a password, makes error() throw
        // IllegalStateException with the type in its message.
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            error("Unexpected credential type ${credential.type}")
        }
        // createFrom parses the custom credential's data bundle into the Google ID token form, and
        // only the token string is kept.
        return GoogleIdTokenCredential.createFrom(credential.data).idToken
    }
}
