/*
 * Plain JVM tests, without Robolectric, of the account rules that need no backend. They cover how
 * DeviceIdStore normalises and persists ids, how Supabase users and sessions map to domain models,
 * and which messages failures turn into. userInfo builds a Supabase UserInfo from JSON text
 * through a Json that ignores unknown keys, so each case states only the metadata it varies.
 */
package com.zalvinia.nexus.account

import com.zalvinia.nexus.account.data.mapper.toDomain
import com.zalvinia.nexus.account.data.mapper.toDomainSession
import com.zalvinia.nexus.account.data.repository.toAuthMessage
import com.zalvinia.nexus.account.data.repository.toGoogleSignInMessage
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.core.device.DeviceIdStore
import com.zalvinia.nexus.core.device.InMemoryDeviceIdStorage
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession
import java.io.IOException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountRulesTest {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * When confirmedAt is null, email_confirmed_at becomes JSON null, which the mapping reads as
     * an unverified e-mail.
     */
    private fun userInfo(appMetadata: String, userMetadata: String, confirmedAt: String? = null) = json.decodeFromString(
        UserInfo.serializer(),
        """{"id":"u1","aud":"authenticated","email":"u1@example.com","phone":"",
           "email_confirmed_at":${confirmedAt?.let { "\"$it\"" }},
           "app_metadata":$appMetadata,"user_metadata":$userMetadata}""",
    )

    @Test
    fun deviceIdStoreKeepsAStoredIdAndPersistsOnlyANewOne() {
        // A stored id is trimmed and lowercased when read, but the stored text is left as it was.
        val stored = InMemoryDeviceIdStorage(" ABC-1 ")
        val fromStorage = DeviceIdStore(stored) { "seed" }
        assertEquals("abc-1", fromStorage.currentDeviceId)
        assertEquals(" ABC-1 ", stored.loadDeviceId())

        val empty = InMemoryDeviceIdStorage()
        // With empty storage the seed is trimmed, lowercased and written back.
        val seeded = DeviceIdStore(empty) { "  SEED-2 " }
        assertEquals("seed-2", seeded.currentDeviceId)
        assertEquals("seed-2", empty.loadDeviceId())

        val blankSeed = InMemoryDeviceIdStorage()
        // A blank seed falls back to a generated id of 36 characters, the length of a textual
        // UUID, and that id is saved too.
        val random = DeviceIdStore(blankSeed) { " " }.currentDeviceId
        assertEquals(36, random.length)
        assertEquals(random, blankSeed.loadDeviceId())

        // A blank update is ignored; a real one is normalised like a seed and persisted.
        seeded.updateDeviceId("   ")
        assertEquals("seed-2", seeded.currentDeviceId)
        seeded.updateDeviceId("Server-ID")
        assertEquals("server-id", seeded.currentDeviceId)
        assertEquals("server-id", empty.loadDeviceId())

        // markBootstrapStarted answers true only the first time for a given store.
        assertTrue(seeded.markBootstrapStarted())
        assertFalse(seeded.markBootstrapStarted())
    }

    @Test
    fun supabaseUserMapsNameAvatarAndProviderFallbacks() {
        // A blank display_name gives way to name, avatar_url wins over picture, and the provider
        // name matches regardless of case.
        val google = userInfo(
            appMetadata = """{"provider":"Google"}""",
            userMetadata = """{"display_name":" ","name":"Nia","full_name":"Nia Full","picture":"p.png","avatar_url":"a.png"}""",
            confirmedAt = "2024-01-02T03:04:05Z",
        ).toDomain()
        assertEquals("Nia", google.displayName)
        assertEquals("a.png", google.photoUrl)
        assertEquals(AuthProvider.GOOGLE, google.provider)
        assertTrue(google.isEmailVerified)

        // With no name, full_name is used; an avatar_url that is not a string falls back to
        // picture; an unlisted provider maps to UNKNOWN.
        val bare = userInfo(appMetadata = """{"provider":"github"}""", userMetadata = """{"full_name":"Full","avatar_url":{"u":1},"picture":"p.png"}""").toDomain()
        assertEquals("Full", bare.displayName)
        assertEquals("p.png", bare.photoUrl)
        assertEquals(AuthProvider.UNKNOWN, bare.provider)
        assertFalse(bare.isEmailVerified)
    }

    @Test
    fun supabaseSessionWithoutTokenOrUserIsNoSession() {
        // The user object is appended only when given, so a null user yields session JSON with no
        // user key.
        fun session(token: String, user: String?) = json.decodeFromString(
            UserSession.serializer(),
            """{"access_token":"$token","refresh_token":"r1","expires_in":3600,"token_type":"bearer"${user?.let { ",\"user\":$it" } ?: ""}}""",
        ).toDomainSession()
        val user = """{"id":"u1","aud":"authenticated","email":"u1@example.com","app_metadata":{"provider":"email"},"user_metadata":{}}"""

        val ok = session("t1", user)!!
        assertEquals("t1", ok.accessToken)
        assertEquals("r1", ok.refreshToken)
        assertEquals(AuthProvider.EMAIL, ok.currentUser.provider)
        // A blank access token and an absent user both map to no session.
        assertNull(session(" ", user))
        assertNull(session("t1", null))
    }

    @Test
    fun authFailuresReadAsUserMessages() {
        // An IOException reads as a network failure, and other exceptions get the generic message.
        assertEquals("Network unavailable. Please check your connection.", IOException("reset").toAuthMessage())
        assertEquals("Something went wrong. Please try again.", IllegalStateException("x").toAuthMessage())
        // The audience case takes precedence even though the text also mentions the network.
        assertEquals(
            "Google sign-in is not configured for this app yet.",
            RuntimeException("Unacceptable audience in id_token; network").toGoogleSignInMessage(),
        )
        assertEquals("Network unavailable", RuntimeException("Network is down").toGoogleSignInMessage())
        // With no message at all, the generic Google failure text is used.
        assertEquals("Google sign-in failed", RuntimeException().toGoogleSignInMessage())
    }
}
