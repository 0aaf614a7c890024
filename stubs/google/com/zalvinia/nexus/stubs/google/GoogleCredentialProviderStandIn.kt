/*
 * Answers Google ID requests without showing a chooser: `nextChoice` decides the outcome ahead of
 * time and is reset to `FirstAccount` on every request. Other requests fail, and clearing reports
 * success without doing anything.
 */
package com.zalvinia.nexus.stubs.google

// Stand-in for Google's side of "Sign in with Google": the Play services credential provider and
// Google's account chooser, which cannot be had here. It is compiled with the app, like the
// Airbridge stand-in. The Credential Manager reaches it as it reaches the Play services provider:
// through a service entry of the app whose meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY"
// names this class (on a device the provider library's manifest adds that entry; the tests
// register it). It answers a Google ID option with an unsigned ID token of the device's first
// Google account (AccountManager, type "com.google"), which the sign-in stand-in accepts.

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleCredentialProviderStandIn(private val context: Context) : CredentialProvider {

    /** What the user does in the account chooser. */
    enum class Choice { FirstAccount, Dismiss }

    companion object {
        const val ACCOUNT_TYPE = "com.google"

        /** The user's next choice in the chooser; it goes back to [Choice.FirstAccount] once used. */
        @Volatile
        var nextChoice: Choice = Choice.FirstAccount
    }

    /**
     * This is always true here, while the Play services provider reports itself available only
     * when Google Play services is usable on the device.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
            ?.let { it as? GetGoogleIdOption ?: GetGoogleIdOption.createFrom(it.requestData) }
        if (option == null) {
            executor.execute { callback.onError(GetCredentialUnsupportedException("Only Google ID tokens are offered")) }
            return
        }
        val choice = nextChoice
        nextChoice = Choice.FirstAccount
        // Unlike Google's chooser, this takes the first account without asking, and the
        // cancellation signal is never read.
        val account = AccountManager.get(this.context).getAccountsByType(ACCOUNT_TYPE).firstOrNull()
        when {
            account == null -> executor.execute { callback.onError(NoCredentialException("No credentials available")) }
            choice == Choice.Dismiss -> executor.execute { callback.onError(GetCredentialCancellationException("activity is cancelled by the user.")) }
            else -> {
                val email = account.name
                val name = email.substringBefore('@')
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(idToken(email, name, option))
                    .setDisplayName(name)
                    .build()
                executor.execute { callback.onResult(GetCredentialResponse(credential)) }
            }
        }
    }

    /** An unsigned JWT with the claims the sign-in stand-in reads (sub, email, name). */
    private fun idToken(email: String, name: String, option: GetGoogleIdOption): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", option.serverClientId)
            .put("sub", UUID.nameUUIDFromBytes(email.toByteArray()).mostSignificantBits.toULong().toString())
            .put("email", email)
            .put("email_verified", true)
            .put("name", name)
            .put("iat", now)
            .put("exp", now + 3600)
        option.nonce?.let { claims.put("nonce", it) }
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), flags)
        // The header says alg none and the signature part is empty, whereas Google's ID tokens are
        // signed by Google.
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // This always fails, while the Play services provider can save passwords and passkeys.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Nothing is saved to Google here")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
