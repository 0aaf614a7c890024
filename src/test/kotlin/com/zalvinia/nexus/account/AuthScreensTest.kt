/*
 * Robolectric Compose tests that render the real sign-in, sign-up, password-reset and
 * delete-account screens and drive them by typing and clicking, with their callbacks wired to
 * AuthViewModel. NATIVE graphics mode makes Robolectric draw real pixels, which screenshot saves.
 * The view model answers on the main looper, so await re-runs waitForIdle inside the rule's wait.
 * On a time-out it reports the auth state, any exception caught in a callback and the semantics
 * tree. signedOutAuth records its view model in current for those reports, and tests that sign up
 * directly set current themselves.
 */
package com.zalvinia.nexus.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.LinkAnnotation
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.CatnipConfirmDialog
import com.zalvinia.nexus.DeleteAccountCodeRoute
import com.zalvinia.nexus.EmailAuthRoute
import com.zalvinia.nexus.ForgotPasswordCodeRoute
import com.zalvinia.nexus.ForgotPasswordEmailRoute
import com.zalvinia.nexus.FullscreenLoginRoute
import com.zalvinia.nexus.GoogleCredentialSignIn
import com.zalvinia.nexus.ResetPasswordNewPasswordRoute
import com.zalvinia.nexus.SignUpVerificationCodeRoute
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.account.domain.GoogleSignInCancelledException
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.account.presentation.AuthViewModel
import com.zalvinia.nexus.newEmail
import com.zalvinia.nexus.postToBackend
import com.zalvinia.nexus.readStoredSession
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.stubs.google.GoogleCredentialProviderStandIn
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.waitUntil
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthScreensTest {
    /**
     * The rule hosts content in a bare ComponentActivity, so screens get only what show wraps them
     * in.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server get() = TestBackend.server

    /** A view model with nobody signed in, whatever an earlier test left behind. */
    private fun signedOutAuth(): AuthViewModel {
        val auth = AppRuntimeGraph.createAuthViewModel()
        waitUntil(message = "auth start") { true }
        if (auth.state.value.isAuthenticated) {
            auth.signOut()
            waitUntil(message = "signed out") { !auth.state.value.isAuthenticated && !auth.state.value.isLoading }
        }
        // Recorded so that await can print this view model's state on a time-out.
        current = auth
        return auth
    }

    private fun show(content: @Composable () -> Unit) {
        // Every screen is wrapped in the app theme, so text and layout match the app.
        rule.setContent { CatnipsTheme { content() } }
        rule.waitForIdle()
    }

    /**
     * Passing substring lets callers match texts that carry a changing value.
     */
    private fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Both are read only by await's failure report; failure is filled by callbacks that catch an
     * unexpected exception.
     */
    private var current: AuthViewModel? = null
    private var failure: Throwable? = null

    /** Waits for a backend answer; on a time-out the failure tells the auth state and the screen. */
    private fun await(message: String, condition: () -> Boolean) {
        try {
            // waitUntil alone does not run the main looper here, where the answers come back.
            rule.waitUntil(10_000) {
                rule.waitForIdle()
                condition()
            }
        } catch (e: Throwable) {
            // The unmerged tree is printed so that every text node and field on screen shows up in
            // the report.
            throw AssertionError("$message: ${current?.state?.value} ${failure?.stackTraceToString()}\n" + rule.onRoot(useUnmergedTree = true).printToString(), e)
        }
    }

    /**
     * Fields are addressed by their position among nodes that accept text, so their layout order
     * matters: on the e-mail screen 0 is the address and 1 the password.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    /** The screen as drawn, saved under /tmp for a look (not part of the checks). */
    private fun screenshot(name: String) {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // The decor view is drawn at its current size into an ARGB bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("/tmp/s7-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun b1SignInSheetSkipsAfterTheDelayAndOpensTheTermsAndPrivacyPages() {
        val opened = mutableListOf<String>()
        var dismissed = 0
        var emailRequested = 0
        val uriHandler = object : UriHandler {
            override fun openUri(uri: String) {
                opened += uri
            }
        }
        show {
            CompositionLocalProvider(LocalUriHandler provides uriHandler) {
                FullscreenLoginRoute(
                    onDismiss = { dismissed++ },
                    onEmailLoginRequested = { emailRequested++ },
                    onGoogleLoginRequested = {},
                    isLoading = false,
                    errorMessage = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Moves the test clock past the sheet's delay, a little over three seconds, so Skip is on
        // screen to be clicked.
        rule.mainClock.advanceTimeBy(3_100)
        screenshot("b1-login")

        // Both links sit in one text; each click picks the link whose tag ends with that page's
        // path.
        rule.onNodeWithText("By continuing", substring = true)
            .performFirstLinkClick { (it.item as? LinkAnnotation.Clickable)?.tag?.endsWith("/terms") == true }
        rule.onNodeWithText("By continuing", substring = true)
            .performFirstLinkClick { (it.item as? LinkAnnotation.Clickable)?.tag?.endsWith("/privacy") == true }
        // The links open through LocalUriHandler, so the recording handler sees them in click
        // order.
        assertEquals(listOf("https://www.brand-site.example/terms", "https://www.brand-site.example/privacy"), opened)

        rule.onNodeWithText("Continue with email").performClick()
        assertEquals(1, emailRequested)
        rule.onNodeWithText("Skip").performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun b2GoogleSignInFromTheSheetThroughTheCredentialManager() {
        val context = rule.activity
        // The Credential Manager finds a provider as on a device with the provider library: a
        // service entry of the app whose meta-data names the provider class. The platform's own
        // credential service, which Robolectric offers but cannot answer, is taken away, so the
        // Credential Manager goes to that entry as below Android 14.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Registers an app service whose meta-data names GoogleCredentialProviderStandIn under the
        // key the Credential Manager reads.
        shadowOf(context.packageManager).addOrUpdateService(
            ServiceInfo().apply {
                packageName = context.packageName
                name = "com.zalvinia.nexus.stubs.google.CredentialProviderMetadataHolder"
                applicationInfo = context.applicationInfo
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleCredentialProviderStandIn::class.java.name)
                }
            },
        )
        val accountManager = AccountManager.get(context)
        // Removes accounts of that type left by an earlier test, so the first attempt finds none.
        accountManager.getAccountsByType(GoogleCredentialProviderStandIn.ACCOUNT_TYPE).forEach { accountManager.removeAccountExplicitly(it) }

        val auth = signedOutAuth()
        val googleSignIn = GoogleCredentialSignIn("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
        var cancelled: GoogleSignInCancelledException? = null
        show {
            val state by auth.state.collectAsState()
            val scope = rememberCoroutineScope()
            val ctx = LocalContext.current
            FullscreenLoginRoute(
                onDismiss = {},
                onEmailLoginRequested = {},
                onGoogleLoginRequested = {
                    scope.launch {
                        // Cancellation is kept apart from other failures; anything else lands in
                        // failure for await's report.
                        try {
                            auth.signInFromGoogleIdToken(googleSignIn.getIdToken(ctx))
                        } catch (e: GoogleSignInCancelledException) {
                            cancelled = e
                        } catch (e: Exception) {
                            failure = e
                        }
                    }
                },
                isLoading = state.isLoading,
                errorMessage = state.error,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // No Google account on the device.
        rule.onNodeWithText("Continue with Google").performClick()
        // With no account on the device, getIdToken ends in a cancellation whose message says so.
        await("no Google account") { cancelled != null }
        assertTrue(cancelled!!.message!!.contains("No Google accounts"))

        // The user closes the account chooser.
        val email = newEmail("b2")
        shadowOf(accountManager).addAccount(Account(email, GoogleCredentialProviderStandIn.ACCOUNT_TYPE))
        // Dismiss makes the next pick close the account chooser.
        GoogleCredentialProviderStandIn.nextChoice = GoogleCredentialProviderStandIn.Choice.Dismiss
        cancelled = null
        rule.onNodeWithText("Continue with Google").performClick()
        await("chooser closed") { cancelled != null }
        // This cancellation comes from the closed chooser, not from a lack of accounts.
        assertFalse(cancelled!!.message!!.contains("No Google accounts"))
        assertFalse(auth.state.value.isAuthenticated)

        // The user picks the account: signed in as a Google user, the session saved.
        rule.onNodeWithText("Continue with Google").performClick()
        await("Google sign-in") { auth.state.value.isAuthenticated }
        // The third attempt signs in as a GOOGLE-provider user with the added account's address.
        val user = auth.state.value.currentUser!!
        assertEquals(email, user.email)
        assertEquals(AuthProvider.GOOGLE, user.provider)
        assertEquals(user.id, AppRuntimeGraph.currentUserId())
        assertEquals(email, runBlocking { readStoredSession() }?.currentUser?.email)
        // Removed so that later tests find no account of this type.
        accountManager.removeAccountExplicitly(Account(email, GoogleCredentialProviderStandIn.ACCOUNT_TYPE))
    }

    @Test
    fun b3EmailSignInShowsAWrongPasswordAndSwitchesUnknownAddressesToSignUp() {
        val email = newEmail("b3s")
        signUpNewUser(email)
        val auth = signedOutAuth()
        show {
            val state by auth.state.collectAsState()
            // These states let the route be composed again with the typed values and in sign-up
            // mode once the prompt is confirmed.
            var initialEmail by remember { mutableStateOf("") }
            var initialPassword by remember { mutableStateOf("") }
            var initialSignUp by remember { mutableStateOf(false) }
            var showPrompt by remember { mutableStateOf(false) }
            EmailAuthRoute(
                onBack = {},
                onSkip = {},
                onSubmit = { address, password, isSignUp ->
                    if (!isSignUp) {
                        // The callback runs only for an unknown address; it keeps what was typed
                        // and opens the prompt.
                        auth.signInFromEmailAuth(address, password) {
                            initialEmail = address
                            initialPassword = password
                            showPrompt = true
                        }
                    }
                },
                onForgotPasswordRequested = {},
                initialEmail = initialEmail,
                initialPassword = initialPassword,
                initialSignUp = initialSignUp,
                isLoading = state.isLoading,
                errorMessage = state.error,
                modifier = Modifier.fillMaxSize(),
            )
            if (showPrompt) {
                CatnipConfirmDialog(
                    title = "Email not registered",
                    message = "There is no account with this email yet. Do you want to sign up?",
                    confirmText = "Sign up",
                    onConfirm = {
                        showPrompt = false
                        initialSignUp = true
                    },
                    onCancel = { showPrompt = false },
                )
            }
        }
        // Nothing typed: no submit.
        rule.onNodeWithText("Sign in").assertIsNotEnabled()
        // Field 0 is the address and field 1 the password.
        field(0).performTextInput(email)
        field(1).performTextInput("wrong-pass")
        screenshot("b3-email")
        rule.onNodeWithText("Sign in").performClick()
        waitForText("Invalid email or password.")
        assertFalse(auth.state.value.isAuthenticated)

        // Only the address changes and the wrong password stays, yet an unknown address still
        // leads to the prompt instead of an error.
        field(0).performTextReplacement(newEmail("b3nobody"))
        rule.onNodeWithText("Sign in").performClick()
        waitForText("Email not registered")
        rule.onNodeWithText("Sign up").performClick()
        // Confirming switches the same route to sign-up mode, with the typed values kept, so Sign
        // up is enabled at once.
        waitForText("Already have an account?", substring = true)
        rule.onNodeWithText("Sign up").assertIsEnabled()
        assertFalse(auth.state.value.isAuthenticated)
    }

    @Test
    fun b4SignUpFromTheScreensWithAWrongCodeAResendAndTheRightCode() {
        val auth = signedOutAuth()
        val email = newEmail("b4s")
        show {
            val state by auth.state.collectAsState()
            var codeEmail by remember { mutableStateOf<String?>(null) }
            // A local copy lets the else branch use the address as non-null.
            val sentTo = codeEmail
            if (sentTo == null) {
                // Only sign-up submits are handled, and the success callback moves on to the code
                // screen.
                EmailAuthRoute(
                    onBack = {},
                    onSkip = {},
                    onSubmit = { address, password, isSignUp ->
                        if (isSignUp) auth.signUpWithEmail(address, password, address.substringBefore("@")) { codeEmail = address }
                    },
                    onForgotPasswordRequested = {},
                    initialEmail = "",
                    initialPassword = "",
                    initialSignUp = true,
                    isLoading = state.isLoading,
                    errorMessage = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                SignUpVerificationCodeRoute(
                    email = sentTo,
                    onBack = { codeEmail = null },
                    onSubmit = { auth.verifySignUpOtp(sentTo, it) },
                    onResend = { auth.resendSignUpOtp(sentTo) },
                    isLoading = state.isLoading,
                    error = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        field(0).performTextInput(email)
        field(1).performTextInput("password1")
        rule.onNodeWithText("Sign up").performClick()
        // The address is shown masked, keeping only its first letter.
        waitForText("We sent a code to b****@example.com")
        val firstCode = server.codeFor(email)!!

        // A wrong code is sent as soon as the sixth digit is typed.
        field(0).performTextInput("000000")
        waitForText("The code has expired. Please request a new one.")
        screenshot("b4-code")
        // Resend runs on a countdown after a code is sent, so the test clock is moved past sixty
        // seconds to free it.
        rule.onNodeWithText("Resend code in", substring = true).assertExists()
        rule.mainClock.advanceTimeBy(61_000)
        waitForText("Resend code")
        rule.onNodeWithText("Resend code").performClick()
        // Waits for both the new code on the server and the end of loading, so the code read next
        // is the resent one.
        await("code resent") { server.codeFor(email) != firstCode && !auth.state.value.isLoading }
        val newCode = server.codeFor(email)!!
        assertNotEquals(firstCode, newCode)

        // Replacing the six digits with the right code submits again without a click.
        field(0).performTextReplacement(newCode)
        await("signed up") { auth.state.value.isAuthenticated }
        assertEquals(email, auth.state.value.currentUser?.email)
    }

    @Test
    fun b5ForgotPasswordThroughItsThreeScreens() {
        val email = newEmail("b5s")
        signUpNewUser(email)
        val auth = signedOutAuth()
        var changed = false
        show {
            val state by auth.state.collectAsState()
            // step chooses one of the three screens, and each success callback moves it on.
            var step by remember { mutableStateOf(0) }
            var resetEmail by remember { mutableStateOf("") }
            var ticket by remember { mutableStateOf("") }
            when (step) {
                0 -> ForgotPasswordEmailRoute(
                    onClose = {},
                    onSubmit = { address ->
                        resetEmail = address
                        auth.requestPasswordResetFromEmailAuth(address, onCodeSent = { step = 1 }, onNeedsEmailInput = {})
                    },
                    prefillEmail = "",
                    isLoading = state.isLoading,
                    error = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
                // Resend on this screen calls requestPasswordReset directly rather than the
                // e-mail-auth variant.
                1 -> ForgotPasswordCodeRoute(
                    onClose = {},
                    onSubmit = { code ->
                        auth.verifyPasswordReset(resetEmail, code) {
                            ticket = it.resetTicket
                            step = 2
                        }
                    },
                    onResend = { auth.requestPasswordReset(resetEmail) },
                    isLoading = state.isLoading,
                    error = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
                // The ticket from the code step authorises the change.
                2 -> ResetPasswordNewPasswordRoute(
                    onClose = {},
                    onSubmit = { password -> auth.confirmPasswordReset(ticket, password) { changed = true } },
                    isLoading = state.isLoading,
                    errorMessage = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Send code stays disabled until an address is typed.
        rule.onNodeWithText("Send code").assertIsNotEnabled()
        field(0).performTextInput(email)
        screenshot("b5-forgot")
        rule.onNodeWithText("Send code").performClick()
        waitForText("We sent you a code")
        // Typing the full code submits it, and on success the route switches to the new-password
        // screen.
        field(0).performTextInput(server.codeFor(email)!!)
        waitForText("Change password")

        // Too short, then two different entries: no submit.
        field(0).performTextInput("abc12")
        field(1).performTextInput("abc12")
        rule.onNodeWithText("Change password").assertIsNotEnabled()
        field(0).performTextReplacement("abc123")
        field(1).performTextReplacement("abc124")
        rule.onNodeWithText("Change password").assertIsNotEnabled()
        field(1).performTextReplacement("abc123")
        screenshot("b5-new-password")
        rule.onNodeWithText("Change password").assertIsEnabled().performClick()
        await("password changed") { changed }

        // The new password is checked by signing in through the view model, off screen.
        auth.signIn(email, "abc123")
        waitUntil(message = "signed in with the new password") { auth.state.value.isAuthenticated }
    }

    @Test
    fun b7DeleteAccountFromTheCodeScreen() {
        val email = newEmail("b7s")
        val auth = signUpNewUser(email)
        current = auth
        var codeSent = false
        // The code is requested before the screen is shown, so the route opens on the entry step.
        auth.requestAccountDeleteCode { codeSent = true }
        waitUntil(message = "delete code sent") { codeSent || auth.state.value.error != null }
        assertTrue("request code: ${auth.state.value.error}", codeSent)
        var deleted = false
        show {
            val state by auth.state.collectAsState()
            if (deleted) {
                Text("deleted")
            } else {
                // onSubmit deletes with the typed code and sets deleted, which replaces the route
                // with plain text.
                DeleteAccountCodeRoute(
                    email = email,
                    onClose = {},
                    onSubmit = { code -> auth.deleteAccount(verificationCode = code) { deleted = true } },
                    onResend = { auth.requestAccountDeleteCode() },
                    isLoading = state.isLoading,
                    error = state.error,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        rule.onNodeWithText("Enter the code sent to $email").assertExists()
        rule.onNodeWithText("Delete account").assertIsNotEnabled()
        // Six digits do not delete by themselves; the button does.
        field(0).performTextInput("000000")
        rule.waitForIdle()
        // Six digits alone send nothing here, unlike the other code screens.
        assertFalse(auth.state.value.isLoading)
        screenshot("b7-delete")
        rule.onNodeWithText("Delete account").performClick()
        await("wrong code refused") { !auth.state.value.isLoading && auth.state.value.error != null }
        // The view model's error is the same text the screen shows.
        waitForText(auth.state.value.error!!)
        // A refused code keeps the user signed in.
        assertTrue(auth.state.value.isAuthenticated)

        field(0).performTextReplacement(server.codeFor(email)!!)
        rule.onNodeWithText("Delete account").performClick()
        await("account deleted") { deleted }
        assertFalse(auth.state.value.isAuthenticated)
        assertFalse(AppRuntimeGraph.isAuthenticated())
    }

    @Test
    fun b9LoginCallbackLinkSignsTheUserIn() {
        val auth = signedOutAuth()
        // A session as a confirmation link would carry it, made by the sign-in stand-in.
        val email = newEmail("b9")
        // Signs up and verifies straight against the backend, so the app sees only the resulting
        // tokens.
        postToBackend("/auth/v1/signup", JSONObject().put("email", email).put("password", "password1"))
        val session = postToBackend("/auth/v1/verify", JSONObject().put("type", "signup").put("email", email).put("token", server.codeFor(email)))
        val userId = session.getJSONObject("user").getString("id")
        // The tokens ride in the fragment of the app's callback link, the way a confirmation link
        // would carry them.
        val link = "catnip://login-callback#access_token=${session.getString("access_token")}" +
            "&refresh_token=${session.getString("refresh_token")}&expires_in=3600&token_type=bearer&type=signup"

        // The link arrives as an ACTION_VIEW intent, as if the system had opened the app with it.
        AppRuntimeGraph.handleAuthIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        waitUntil(message = "signed in from the link") { AppRuntimeGraph.currentUserId() == userId }
        assertTrue(AppRuntimeGraph.isAuthenticated())
        val stored = runBlocking { readStoredSession() }
        assertNotNull(stored)
        assertEquals(email, stored!!.currentUser.email)
        // The view model created before the link picks up the new user by itself.
        waitUntil(message = "view model follows") { auth.state.value.currentUser?.id == userId }
    }
}
