/*
 * Keeps the signed-in session in private SharedPreferences and keeps the in-memory token provider
 * in step with it. save writes every field, then sets the provider's token and tells
 * AppRuntimeGraph; read rebuilds the session from the same keys and also sets the token; clear
 * empties the file, nulls the token and tells AppRuntimeGraph.
 */
package com.zalvinia.nexus

import android.content.Context
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.account.domain.repository.AuthSessionStore
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider

class AndroidAuthSessionStore(context: Context) : AuthSessionStore {
    /**
     * Uses the application context so the store does not keep an activity alive.
     */
    private val preferences = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Returns null when the access token or user id is missing or blank; every other field is
     * optional.
     */
    override suspend fun read(): AuthSession? {
        val accessToken = preferences.getString(KEY_ACCESS_TOKEN, null)?.takeIf(String::isNotBlank)
            ?: return null
        val userId = preferences.getString(KEY_USER_ID, null)?.takeIf(String::isNotBlank) ?: return null
        // A missing or unrecognized provider name falls back to AuthProvider.UNKNOWN, so the read
        // does not fail.
        val provider = preferences.getString(KEY_PROVIDER, null)
            ?.let { stored -> runCatching { AuthProvider.valueOf(stored) }.getOrNull() }
            ?: AuthProvider.UNKNOWN

        // A stored created-at of 0 means none, matching save, which writes 0 for a null
        // createdAtMillis.
        val session = AuthSession(
            accessToken = accessToken,
            refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null),
            currentUser = User(
                id = userId,
                email = preferences.getString(KEY_EMAIL, null),
                displayName = preferences.getString(KEY_DISPLAY_NAME, null),
                photoUrl = preferences.getString(KEY_PHOTO_URL, null),
                phoneNumber = preferences.getString(KEY_PHONE_NUMBER, null),
                isEmailVerified = preferences.getBoolean(KEY_EMAIL_VERIFIED, false),
                provider = provider,
                createdAtMillis = preferences.getLong(KEY_CREATED_AT, 0L).takeIf { it > 0L }
            )
        )
        // Reading also primes the token provider, so loading the session at startup lets requests
        // carry the token.
        CatnipsAuthTokenProvider.accessToken = session.accessToken
        return session
    }

    override suspend fun save(session: AuthSession) {
        // apply writes asynchronously, and putString with a null value removes that key, so absent
        // optional fields read back as null.
        preferences.edit()
            .putString(KEY_ACCESS_TOKEN, session.accessToken)
            .putString(KEY_REFRESH_TOKEN, session.refreshToken)
            .putString(KEY_USER_ID, session.currentUser.id)
            .putString(KEY_EMAIL, session.currentUser.email)
            .putString(KEY_DISPLAY_NAME, session.currentUser.displayName)
            .putString(KEY_PHOTO_URL, session.currentUser.photoUrl)
            .putString(KEY_PHONE_NUMBER, session.currentUser.phoneNumber)
            .putBoolean(KEY_EMAIL_VERIFIED, session.currentUser.isEmailVerified)
            .putString(KEY_PROVIDER, session.currentUser.provider.name)
            .putLong(KEY_CREATED_AT, session.currentUser.createdAtMillis ?: 0L)
            .apply()
        CatnipsAuthTokenProvider.accessToken = session.accessToken
        AppRuntimeGraph.onAuthSessionSaved(session)
    }

    override suspend fun clear() {
        // Removes every key in this preferences file, not only the session fields.
        preferences.edit().clear().apply()
        CatnipsAuthTokenProvider.accessToken = null
        AppRuntimeGraph.onAuthSessionCleared()
    }

    private companion object {
        const val PREFS_NAME = "catnips_auth_session"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_EMAIL = "email"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_PHOTO_URL = "photo_url"
        const val KEY_PHONE_NUMBER = "phone_number"
        const val KEY_EMAIL_VERIFIED = "email_verified"
        const val KEY_PROVIDER = "provider"
        const val KEY_CREATED_AT = "created_at"
    }
}
