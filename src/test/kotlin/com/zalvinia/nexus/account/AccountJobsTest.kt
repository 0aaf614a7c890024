/*
 * End-to-end account tests that drive AuthViewModel and AppRuntimeGraph against the shared backend
 * replacement and check both the app's state and what the server recorded. The graph outlives each
 * test, so every test uses fresh addresses and starts through signUpNewUser or signedOutAuth. Auth
 * calls return at once and report through callbacks and state, so tests wait on isLoading,
 * isAuthenticated or callback flags rather than on the call itself. The cases cover device
 * registration, push-token binding, token refresh, e-mail sign-in and sign-up, password reset,
 * sign-out, deletion and session restore.
 */
package com.zalvinia.nexus.account

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.account.presentation.AuthViewModel
import com.zalvinia.nexus.bootstrapDevice
import com.zalvinia.nexus.core.common.DefaultAppDispatchers
import com.zalvinia.nexus.core.device.DeviceBootstrapResult
import com.zalvinia.nexus.core.device.DeviceIdManager
import com.zalvinia.nexus.core.device.DeviceIdStore
import com.zalvinia.nexus.core.device.InMemoryDeviceIdStorage
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import com.zalvinia.nexus.core.network.CatnipsNetworkClientFactory
import com.zalvinia.nexus.core.network.CatnipsNetworkConfig
import com.zalvinia.nexus.device.DeviceApi
import com.zalvinia.nexus.device.DeviceIdRepositoryImpl
import com.zalvinia.nexus.newEmail
import com.zalvinia.nexus.push.FcmTokenRegistrar
import com.zalvinia.nexus.readStoredSession
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A getter rather than a stored value, so each use reads TestBackend.server as it stands at
     * that moment.
     */
    private val server get() = TestBackend.server

    /**
     * Waits only on isLoading, so the checks after it see whatever error or flags the finished
     * call left behind.
     */
    private fun AuthViewModel.settled() = waitUntil(message = "auth call settled") { !state.value.isLoading }

    /**
     * Requires both flags, so the next step cannot start while the sign-out is still loading.
     */
    private fun AuthViewModel.signOutAndWait() {
        signOut()
        waitUntil(message = "signed out") { !state.value.isAuthenticated && !state.value.isLoading }
    }

    /** A view model with nobody signed in, whatever an earlier test left behind. */
    private fun signedOutAuth(): AuthViewModel {
        val auth = AppRuntimeGraph.createAuthViewModel()
        waitUntil(message = "auth start") { true }
        if (auth.state.value.isAuthenticated) auth.signOutAndWait()
        return auth
    }

    @Test
    fun a7DeviceRegistrationTakesTheServersId() {
        // The graph registers once per process; a second bootstrap does not register again.
        val graphId = AppRuntimeGraph.currentDeviceId()!!
        // Registration runs in the background, so the server may not know the id yet when the test
        // begins.
        waitUntil(message = "device registered") { server.device(graphId) != null }
        // The graph's manager answers AlreadyStarted with the id it already has instead of
        // registering again.
        assertEquals(DeviceBootstrapResult.AlreadyStarted(graphId), runBlocking { AppRuntimeGraph.deviceIdManager.bootstrap() })
        runBlocking { bootstrapDevice() }
        assertEquals(graphId, AppRuntimeGraph.currentDeviceId())

        // A fresh install whose seed the server knows under another id keeps the server's id.
        val seed = UUID.randomUUID().toString()
        // This is the id the server will answer with for seed, so the install has to swap its
        // local id for it.
        val canonical = "canonical-" + UUID.randomUUID().toString().take(8)
        server.canonicalDeviceId(seed, canonical)
        val api = CatnipsNetworkClientFactory.createService<DeviceApi>(CatnipsNetworkConfig(baseUrl = "${server.url}/api/v1/"))
        val storage = InMemoryDeviceIdStorage()
        // The seed lambda hands over the seed in upper case and the store keeps it lowercased,
        // which is why storage holds seed before any network call.
        val manager = DeviceIdManager(DeviceIdStore(storage) { seed.uppercase() }, DeviceIdRepositoryImpl(api, DefaultAppDispatchers))
        assertEquals(seed, storage.loadDeviceId())
        // Registered carries the server's id, and the store writes it over the seed.
        assertEquals(DeviceBootstrapResult.Registered(canonical), runBlocking { manager.bootstrap() })
        assertEquals(canonical, storage.loadDeviceId())
        // The push token is recorded under the canonical id, not under the seed.
        runBlocking { manager.bindDeviceToken("fcm-a7") }
        assertEquals("fcm-a7", server.device(canonical)?.get("push_token"))
    }

    @Test
    fun a8PushTokenIsRegisteredAndBoundToTheUserAfterSignIn() {
        val deviceId = AppRuntimeGraph.currentDeviceId()!!
        val token = "fcm-test-" + UUID.randomUUID()
        // The token reaches the graph synchronously, as the next assertion shows; the upload to
        // the server happens later, hence the wait.
        FcmTokenRegistrar.onNewToken(token)
        assertEquals(token, AppRuntimeGraph.currentFcmToken())
        waitUntil(message = "token registered") { server.device(deviceId)?.get("push_token") == token }

        val userId = signUpNewUser().state.value.currentUser!!.id
        // Signing up links this device to the new user on the server while keeping the token
        // already registered.
        waitUntil(message = "token bound to the user") { server.device(deviceId)?.get("user") == userId }
        assertEquals(token, server.device(deviceId)?.get("push_token"))
    }

    @Test
    fun a9ExpiredTokenIsRefreshedOnceAndARefusedRefreshSignsOut() {
        val email = newEmail("a9")
        val auth = signUpNewUser(email)
        // Kept to prove that the refresh replaced it.
        val firstToken = CatnipsAuthTokenProvider.accessToken

        // After this, the server refuses the current access token, so the delete-code request can
        // only succeed through a refresh.
        server.expireSessions(email)
        var sent = false
        auth.requestAccountDeleteCode { sent = true }
        // Waits for either outcome, so a failure shows the error in the assertion message instead
        // of ending in a time-out.
        waitUntil(message = "call answered") { sent || auth.state.value.error != null }
        assertTrue("the call went through after the refresh: ${auth.state.value.error}", sent)
        val refreshed = CatnipsAuthTokenProvider.accessToken
        assertNotEquals(firstToken, refreshed)
        // The refreshed token must be both the one in memory and the one in the stored session.
        assertEquals(refreshed, runBlocking { readStoredSession() }?.accessToken)
        assertTrue(auth.state.value.isAuthenticated)

        // With refuseRefresh the refresh itself fails, which has to end the session everywhere
        // rather than leave a half-signed-in state.
        server.expireSessions(email, refuseRefresh = true)
        var sentAgain = false
        auth.requestAccountDeleteCode { sentAgain = true }
        waitUntil(message = "session invalidated") { auth.state.value.currentUser == null && !auth.state.value.isLoading }
        // The success callback never runs, because the request never got through.
        assertFalse(sentAgain)
        assertFalse(AppRuntimeGraph.isAuthenticated())
        assertNull(AppRuntimeGraph.currentUserId())
        assertNull(runBlocking { readStoredSession() })
        // The auth client still holds the dead session; signing out drops it for the tests that follow.
        auth.signOutAndWait()
    }

    @Test
    fun b3EmailSignInRoutesUnknownAddressesToSignUp() {
        val email = newEmail("b3")
        val auth = signUpNewUser(email)
        auth.signOutAndWait()

        var unregistered = false
        // A wrong password for a known address is an error, not a route to sign-up.
        auth.signInFromEmailAuth(email, "wrong-pass") { unregistered = true }
        auth.settled()
        assertEquals("Invalid email or password.", auth.state.value.error)
        assertFalse(unregistered)

        // An unknown address calls the callback, sets no error and leaves the user signed out.
        auth.signInFromEmailAuth(newEmail("nobody"), "password1") { unregistered = true }
        auth.settled()
        assertTrue(unregistered)
        assertNull(auth.state.value.error)
        assertFalse(auth.state.value.isAuthenticated)

        auth.signInFromEmailAuth(email, "password1") { unregistered = false }
        waitUntil(message = "signed in") { auth.state.value.isAuthenticated }
        assertEquals(email, auth.state.value.currentUser?.email)
        assertEquals(auth.state.value.currentUser?.id, AppRuntimeGraph.currentUserId())
        assertTrue(AppRuntimeGraph.isAuthenticated())
    }

    @Test
    fun b4SignUpWithTheEmailedCodeAfterAWrongCodeAndAResend() {
        val email = newEmail("b4")
        val auth = signedOutAuth()
        var codeSent = false
        auth.signUpWithEmail(email, "password1", "Bea Four") { codeSent = true }
        auth.settled()
        assertTrue("sign-up: ${auth.state.value.error}", codeSent)
        val firstCode = server.codeFor(email)!!

        // Any wrong code is shown to the user as an expired one.
        auth.verifySignUpOtp(email, "000000")
        auth.settled()
        assertEquals("The code has expired. Please request a new one.", auth.state.value.error)
        assertFalse(auth.state.value.isAuthenticated)

        auth.resendSignUpOtp(email)
        auth.settled()
        assertNull(auth.state.value.error)
        val newCode = server.codeFor(email)!!
        // The resend issues a new code that replaces the first.
        assertNotEquals(firstCode, newCode)

        auth.verifySignUpOtp(email, newCode)
        waitUntil(message = "signed in") { auth.state.value.isAuthenticated }
        assertEquals("Bea Four", auth.state.value.currentUser?.displayName)
        assertEquals(email, runBlocking { readStoredSession() }?.currentUser?.email)
    }

    @Test
    fun b5ForgotPasswordResetsItWithTheEmailedCode() {
        val email = newEmail("b5")
        val auth = signUpNewUser(email)
        auth.signOutAndWait()

        var needsEmail = false
        // An unknown address asks for the e-mail to be entered again instead of sending a code.
        auth.requestPasswordResetFromEmailAuth(newEmail("nobody"), onCodeSent = {}, onNeedsEmailInput = { needsEmail = true })
        auth.settled()
        assertTrue(needsEmail)

        var codeSent = false
        auth.requestPasswordResetFromEmailAuth(email, onCodeSent = { codeSent = true }, onNeedsEmailInput = {})
        auth.settled()
        assertTrue("reset request: ${auth.state.value.error}", codeSent)
        val code = server.codeFor(email)!!

        var ticket: String? = null
        // A wrong code sets an error and yields no reset ticket; only the e-mailed code does.
        auth.verifyPasswordReset(email, "000000") { ticket = it.resetTicket }
        auth.settled()
        assertNotNull(auth.state.value.error)
        assertNull(ticket)
        auth.verifyPasswordReset(email, code) { ticket = it.resetTicket }
        auth.settled()
        assertNotNull("verify: ${auth.state.value.error}", ticket)

        var confirmed = false
        // The ticket, not the address, authorises the change, and confirming leaves the user
        // signed out.
        auth.confirmPasswordReset(ticket!!, "newpass22") { confirmed = true }
        auth.settled()
        assertTrue("confirm: ${auth.state.value.error}", confirmed)
        assertFalse(auth.state.value.isAuthenticated)

        // The old password stops working once the reset is confirmed.
        auth.signIn(email, "password1")
        auth.settled()
        assertEquals("Invalid email or password.", auth.state.value.error)
        auth.signIn(email, "newpass22")
        waitUntil(message = "signed in with the new password") { auth.state.value.isAuthenticated }
    }

    @Test
    fun b6SignOutClearsTheSessionEverywhere() {
        val auth = signUpNewUser(newEmail("b6"))
        auth.signOutAndWait()
        assertNull(auth.state.value.currentUser)
        assertFalse(AppRuntimeGraph.isAuthenticated())
        assertNull(AppRuntimeGraph.currentUserId())
        assertNull(runBlocking { readStoredSession() })

        // Nothing is left to restore: neither the app's store nor the auth client keeps a session.
        val next = AppRuntimeGraph.createAuthViewModel()
        // There is no state change to wait for, so the test waits a fixed 300 ms while draining
        // the looper, giving any restore attempt time to run.
        val until = System.currentTimeMillis() + 300
        waitUntil(message = "settle") { System.currentTimeMillis() > until }
        assertFalse(next.state.value.isAuthenticated)
        assertFalse(AppRuntimeGraph.isAuthenticated())
    }

    @Test
    fun b7DeleteAccountWithTheEmailedCode() {
        val email = newEmail("b7")
        val auth = signUpNewUser(email)
        var codeSent = false
        auth.requestAccountDeleteCode { codeSent = true }
        // A late session event may rebuild the state before the answer, so wait for the answer itself.
        waitUntil(message = "delete code sent") { codeSent || auth.state.value.error != null }
        assertTrue("request code: ${auth.state.value.error}", codeSent)
        val code = server.codeFor(email)!!

        var deleted = false
        // A wrong code refuses the deletion and keeps the user signed in.
        auth.deleteAccount(verificationCode = "000000") { deleted = true }
        auth.settled()
        assertNotNull(auth.state.value.error)
        assertFalse(deleted)
        assertTrue(auth.state.value.isAuthenticated)

        auth.deleteAccount(verificationCode = code) { deleted = true }
        auth.settled()
        assertTrue("delete: ${auth.state.value.error}", deleted)
        assertFalse(auth.state.value.isAuthenticated)
        assertFalse(AppRuntimeGraph.isAuthenticated())
        assertNull(runBlocking { readStoredSession() })

        // The address is free again: signing in with it routes to sign-up.
        var unregistered = false
        auth.signInFromEmailAuth(email, "password1") { unregistered = true }
        auth.settled()
        assertTrue(unregistered)
    }

    @Test
    fun b8ANewAuthViewModelRestoresTheStoredSession() {
        val email = newEmail("b8")
        val user = signUpNewUser(email).state.value.currentUser!!
        val stored = runBlocking { readStoredSession() }!!
        assertEquals(user.id, stored.currentUser.id)
        assertNotNull(stored.refreshToken)

        // As at a new launch: nothing in memory yet.
        CatnipsAuthTokenProvider.accessToken = null
        val restored = AppRuntimeGraph.createAuthViewModel()
        // isInitialized is required too, so the check passes only once the restore has finished.
        waitUntil(message = "session restored") {
            restored.state.value.isInitialized && restored.state.value.currentUser?.id == user.id
        }
        assertEquals(email, restored.state.value.currentUser?.email)
        // The restored access token goes back into the token provider, so network calls are
        // authorised again.
        assertEquals(stored.accessToken, CatnipsAuthTokenProvider.accessToken)
        assertTrue(AppRuntimeGraph.isAuthenticated())
    }
}
