/*
 * Renders the app's home shell and turns its callbacks into writes on caller-owned Compose state,
 * mostly the flags that decide which login, sign-up, password-reset, settings and account-deletion
 * screen is visible. Every State is read during composition, so any write made by a callback
 * recomposes the route with the new flags. Auth actions go through AuthViewModel, and each screen
 * change waits for that call's success or fallback lambda. Feed, like, follow and tab events go to
 * HomeViewModel. Google sign-in runs as a coroutine in the supplied scope, and pendingLogin
 * records which login flow is in flight until it succeeds or is cleared.
 */
package com.zalvinia.nexus

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.account.domain.model.AuthState
import com.zalvinia.nexus.account.presentation.AuthViewModel
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.home.domain.SwitchTabEvent
import com.zalvinia.nexus.home.domain.requiresAuthentication
import com.zalvinia.nexus.home.presentation.HomeScreenUiState
import com.zalvinia.nexus.home.presentation.HomeUiState
import com.zalvinia.nexus.home.presentation.HomeViewModel
import kotlin.Triple
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every MutableState here is created and kept by the caller; this class only reads and writes it,
 * so the same instances must be passed on each construction or the flags reset. Because the class
 * implements a composable function type, an instance can be passed wherever a composable content
 * lambda is expected.
 */
internal class MainActivityContent(
    private val homeUiState: State<HomeUiState>,
    private val homeViewModel: HomeViewModel,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val authViewModel: AuthViewModel,
    private val authState: State<AuthState>,
    private val overlayHost: FullscreenOverlayHost,
    private val screenState: State<HomeScreenUiState>,
    private val showLogin: MutableState<Boolean>,
    private val showEmailAuth: MutableState<Boolean>,
    private val showSignUpCode: MutableState<Boolean>,
    private val signUpEmail: MutableState<String>,
    private val showForgotPassword: MutableState<Boolean>,
    private val showForgotPasswordCode: MutableState<Boolean>,
    private val showResetPasswordNewPassword: MutableState<Boolean>,
    private val forgotPasswordEmail: MutableState<String>,
    private val emailAuthInitialEmail: MutableState<String>,
    private val emailAuthInitialPassword: MutableState<String>,
    private val emailAuthInitialIsSignUp: MutableState<Boolean>,
    private val showEmailUnregisteredPrompt: MutableState<Boolean>,
    private val googleSigningIn: MutableState<Boolean>,
    private val showCreate: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val showBlocklist: MutableState<Boolean>,
    private val showProfileAssets: MutableState<Boolean>,
    private val showDeleteAccountCode: MutableState<Boolean>,
    private val deleteAccountEmail: MutableState<String>,
    private val pendingLogin: MutableState<Triple<String, Boolean, String>?>,
    private val googleSignIn: GoogleCredentialSignIn,
    private val resetPasswordTicket: MutableState<String>,
) : @Composable () -> Unit {
    // Each recomposition rebuilds all callback lambdas, but they only capture the constructor's
    // fields, so they always act on the same state objects.
    @Composable
    override fun invoke() {
        // Box is used so the overlay renderer at the end can stack on top of the shell.
        Box(modifier = Modifier.fillMaxSize()) {
            // Reading .value on each State here subscribes this composition to it, which is what
            // makes the flag writes inside the callbacks visible on screen. authInProgress is true
            // while the auth view model reports loading or while a Google sign-in started below is
            // still flagged.
            HomeShellRoute(
                screenState = screenState.value,
                showLogin = showLogin.value,
                showEmailAuth = showEmailAuth.value,
                showSignUpVerification = showSignUpCode.value,
                verificationEmail = signUpEmail.value,
                showForgotPasswordEmail = showForgotPassword.value,
                showForgotPasswordCode = showForgotPasswordCode.value,
                showResetPassword = showResetPasswordNewPassword.value,
                forgotPasswordEmail = forgotPasswordEmail.value,
                emailAuthEmail = emailAuthInitialEmail.value,
                emailAuthPassword = emailAuthInitialPassword.value,
                emailAuthSignUpMode = emailAuthInitialIsSignUp.value,
                showEmailNotRegistered = showEmailUnregisteredPrompt.value,
                currentUserId = authState.value.currentUser?.id,
                currentUserEmail = authState.value.currentUser?.email,
                currentUserDisplayName = authState.value.currentUser?.displayName,
                currentUserPhotoUrl = authState.value.currentUser?.photoUrl,
                authInProgress = authState.value.isLoading || googleSigningIn.value,
                authErrorMessage = authState.value.error,
                showCreateEntry = showCreate.value,
                showSettings = showSettings.value,
                showBlocklist = showBlocklist.value,
                showProfileAssets = showProfileAssets.value,
                showDeleteAccountCode = showDeleteAccountCode.value,
                deleteAccountEmail = deleteAccountEmail.value,
                authProvider = authState.value.currentUser?.provider,
                onTabSelected = { tab ->
                    val requiresAuth = tab.requiresAuthentication
                    if (requiresAuth && !homeUiState.value.isAuthenticated) {
                        // A tab whose requiresAuthentication is true is blocked for a signed-out
                        // user: the login sheet opens and the view model's tab is left unchanged.
                        showLogin.value = true
                    } else {
                        // Tabs that need no auth, or any tab for a signed-in user, switch
                        // immediately using the tab's index.
                        homeViewModel.onSwitchTab(SwitchTabEvent(tabIndex = tab.index))
                    }
                },
                onCreateRequested = {
                    Timber.i(message = "Catnips create tab requested")
                    showCreate.value = true
                },
                onAuthenticationRequired = {
                    Timber.i(message = "Catnips authentication required")
                    showLogin.value = true
                },
                onLoginDismissed = {
                    showLogin.value = false
                    showEmailAuth.value = false
                    showSignUpCode.value = false
                    showForgotPassword.value = false
                    showForgotPasswordCode.value = false
                    showResetPasswordNewPassword.value = false
                    showEmailUnregisteredPrompt.value = false
                },
                onEmailAuthDismissed = {
                    showEmailAuth.value = false
                    showSignUpCode.value = false
                    showEmailUnregisteredPrompt.value = false
                },
                onSignUpVerificationDismissed = {
                    showSignUpCode.value = false
                    showEmailAuth.value = true
                },
                onForgotPasswordDismissed = {
                    showForgotPassword.value = false
                    showForgotPasswordCode.value = false
                    showResetPasswordNewPassword.value = false
                    showEmailAuth.value = true
                },
                onCreateEntryDismissed = { showCreate.value = false },
                onEmailLoginRequested = {
                    Timber.i(message = "Catnips email login requested")
                    CatnipsAnalytics.clickBtn(btnName = "email", pageName = "login")
                    emailAuthInitialEmail.value = ""
                    emailAuthInitialPassword.value = ""
                    emailAuthInitialIsSignUp.value = false
                    showEmailAuth.value = true
                },
                onOtherLoginRequested = {
                    Timber.i(message = "CatnipsAuth ui google login requested")
                    CatnipsAnalytics.clickBtn(btnName = "google", pageName = "login")
                    pendingLogin.value = Triple("google", false, "login")
                    googleSigningIn.value = true
                    coroutineScope.launch {
                        // Catch clauses are tried in order, so the two Google-specific exceptions
                        // must stay above the general Exception handler or they would be swallowed
                        // by it.
                        try {
                            // getIdToken suspends inside the launched coroutine; it is handed the
                            // stored context.
                            val idToken = googleSignIn.getIdToken(context)
                            // The sign-in is posted to the main thread executor, so the view model
                            // is entered on the main thread whatever dispatcher the supplied scope
                            // uses.
                            androidx.core.content.ContextCompat.getMainExecutor(context).execute {
                                authViewModel.signInFromGoogleIdToken(idToken)
                            }
                        } catch (cancel: com.zalvinia.nexus.account.domain.GoogleSignInCancelledException) {
                            // The message text only picks the log level, a warning when no
                            // accounts were found and info for a user cancel; both cases then
                            // clear the same state.
                            if (cancel.message?.contains("No Google accounts", ignoreCase = true) == true) {
                                Timber.w(t = cancel, message = "CatnipsAuth ui google login no cached accounts")
                            } else {
                                Timber.i(message = "CatnipsAuth ui google login cancelled")
                            }
                            // Clearing pendingLogin and googleSigningIn lets authInProgress fall
                            // back to the view model's own loading flag, so the UI stops showing
                            // progress.
                            pendingLogin.value = null
                            googleSigningIn.value = false
                        } catch (auth: com.zalvinia.nexus.account.domain.GoogleSignInAuthorizationRequired) {
                            // The flags are cleared before the Activity check, so the early return
                            // below still leaves the UI out of its progress state.
                            googleSigningIn.value = false
                            pendingLogin.value = null
                            // startIntentSenderForResult exists only on Activity; with any other
                            // Context the authorization step is logged and skipped.
                            val activity = context as? Activity ?: run {
                                Timber.w(message = "Catnips google authorization needs Activity")
                                // This returns from the coroutine only; no authorization request
                                // is sent and no further state changes.
                                return@launch
                            }
                            Timber.i(message = "Catnips google login drive authorization launching")
                            try {
                                // Android delivers the outcome to the activity's result callback
                                // with REQ_DRIVE_AUTHORIZATION as the request code; no fill-in
                                // intent, flags or options are passed.
                                activity.startIntentSenderForResult(
                                    auth.intentSender, REQ_DRIVE_AUTHORIZATION, null, 0, 0, 0, null
                                )
                            } catch (e: Exception) {
                                // A failed launch is only logged; the flags were already cleared
                                // above.
                                Timber.w(t = e, message = "Catnips google authorization launch failed")
                            }
                        } catch (error: Exception) {
                            // Any other failure from getIdToken ends the attempt the same way as a
                            // cancel: pending login dropped, progress flag off.
                            Timber.w(t = error, message = "CatnipsAuth ui google login failed")
                            pendingLogin.value = null
                            googleSigningIn.value = false
                        }
                    }
                },
                onEmailAuthSubmit = { email, password, isSignUp ->
                    CatnipsAnalytics.clickBtn(
                        btnName = if (isSignUp) "sign_up_request" else "sign_in_request",
                        pageName = if (isSignUp) "signup_email" else "login_email"
                    )
                    if (isSignUp) {
                        // The analytics button and page names above are chosen from isSignUp, so
                        // sign-up and sign-in report different pairs.
                        Timber.i(message = "Catnips email sign-up requested")
                        // displayName is the part before the first "@", or the whole string when
                        // there is none: "user@host" gives "user", "user" stays "user". The code
                        // screen opens only from onSuccess, and it stores the email that the
                        // verify and resend callbacks use later.
                        authViewModel.signUpWithEmail(
                            email = email,
                            password = password,
                            displayName = email.substringBefore("@", missingDelimiterValue = email),
                            onSuccess = {
                                signUpEmail.value = email
                                showEmailAuth.value = false
                                showSignUpCode.value = true
                            },
                        )
                    } else {
                        // The Triple's third element matches the analytics page name sent for this
                        // flow. Its second element is true only on the sign-up code path and false
                        // for Google and email login.
                        pendingLogin.value = Triple("email", false, "login_email")
                        // When the address is unknown, the typed email and password are kept as
                        // the email form's initial values. The prompt's sign-up choice then only
                        // flips emailAuthInitialIsSignUp, so the user does not retype them.
                        authViewModel.signInFromEmailAuth(
                            email = email,
                            password = password,
                            onEmailUnregistered = {
                                pendingLogin.value = null
                                emailAuthInitialEmail.value = email
                                emailAuthInitialPassword.value = password
                                emailAuthInitialIsSignUp.value = false
                                showEmailUnregisteredPrompt.value = true
                            },
                        )
                    }
                },
                onSignUpCodeSubmitted = { code ->
                    Timber.i(message = "Catnips sign-up OTP verify requested")
                    CatnipsAnalytics.clickBtn(btnName = "verify_code", pageName = "signup_email_code")
                    pendingLogin.value =
                        Triple("email", true, "signup_email_code")
                    authViewModel.verifySignUpOtp(email = signUpEmail.value, otp = code)
                },
                onSignUpCodeResend = {
                    Timber.i(message = "Catnips sign-up OTP resend requested")
                    authViewModel.resendSignUpOtp(email = signUpEmail.value)
                },
                onEmailAuthForgotPassword = { email ->
                    Timber.i(message = "Catnips forgot password requested")
                    val normalizedEmail = email.normalizedAuthEmail()
                    forgotPasswordEmail.value = normalizedEmail
                    if (!normalizedEmail.isValidPasswordResetEmail()) {
                        // forgotPasswordEmail was set before this check, so the email-entry screen
                        // opens pre-filled with the normalized text even when it failed
                        // validation.
                        showForgotPassword.value = true
                        // The labeled return leaves only this callback; no reset request is made
                        // for an invalid address.
                        return@HomeShellRoute
                    }
                    authViewModel.requestPasswordResetFromEmailAuth(
                        email = normalizedEmail,
                        onCodeSent = {
                            showForgotPassword.value = false
                            showForgotPasswordCode.value = true
                        },
                        onNeedsEmailInput = {
                            showForgotPasswordCode.value = false
                            showForgotPassword.value = true
                        },
                    )
                },
                onForgotPasswordEmailSubmitted = { email ->
                    Timber.i(message = "Catnips password reset requested")
                    val normalizedEmail = email.normalizedAuthEmail()
                    authViewModel.requestPasswordReset(email = normalizedEmail) {
                        // The address is saved only once the request succeeds, so the code-verify
                        // and resend callbacks use the exact address the code was sent to.
                        forgotPasswordEmail.value = normalizedEmail
                        // Swapping these two flags together keeps exactly one step of the reset
                        // flow visible.
                        showForgotPassword.value = false
                        showForgotPasswordCode.value = true
                    }
                },
                onForgotPasswordCodeSubmitted = { code ->
                    Timber.i(message = "Catnips password reset code verify requested")
                    authViewModel.verifyPasswordReset(
                        email = forgotPasswordEmail.value,
                        otp = code
                    ) { data ->
                        resetPasswordTicket.value = data.resetTicket
                        // The ticket from verification must be stored before the new-password
                        // screen opens, because onNewPasswordSubmitted reads it from
                        // resetPasswordTicket.
                        showForgotPasswordCode.value = false
                        showResetPasswordNewPassword.value = true
                    }
                },
                onForgotPasswordCodeResend = {
                    Timber.i(message = "Catnips password reset resend requested")
                    authViewModel.requestPasswordReset(email = forgotPasswordEmail.value)
                },
                onNewPasswordSubmitted = { password ->
                    Timber.i(message = "Catnips password reset confirm requested")
                    authViewModel.confirmPasswordReset(
                        resetTicket = resetPasswordTicket.value,
                        newPassword = password,
                    ) {
                        // After a confirmed reset, every reset step is closed and the user goes
                        // back to the email form to sign in with the new password.
                        showResetPasswordNewPassword.value = false
                        showForgotPasswordCode.value = false
                        showForgotPassword.value = false
                        showEmailAuth.value = true
                    }
                },
                onEmailNotRegisteredDismissed = { showEmailUnregisteredPrompt.value = false },
                onEmailNotRegisteredSignUp = {
                    showEmailUnregisteredPrompt.value = false
                    emailAuthInitialIsSignUp.value = true
                },
                onSettingsRequested = { showSettings.value = true },
                onProfileAssetsRequested = { showProfileAssets.value = true },
                onProfileAssetsDismissed = { showProfileAssets.value = false },
                onSettingsDismissed = { showSettings.value = false },
                onBlocklistRequested = { showBlocklist.value = true },
                onBlocklistDismissed = { showBlocklist.value = false },
                onDeleteAccountRequested = {
                    val provider = authState.value.currentUser?.provider
                    // Google accounts are deleted directly; other accounts confirm with an emailed code.
                    if (provider == AuthProvider.GOOGLE) {
                        // The settings, blocklist and profile assets screens are closed before the
                        // delete call, and the login sheet opens only on success.
                        showSettings.value = false
                        showBlocklist.value = false
                        showProfileAssets.value = false
                        authViewModel.deleteAccount(
                            onSuccess = { showLogin.value = true },
                        )
                    } else {
                        // orEmpty turns a missing user or email into "", which the blank check
                        // below treats as nothing to send.
                        val email = authState.value.currentUser?.email.orEmpty()
                        // With a blank email, nothing happens: no code is requested and no screen
                        // changes.
                        if (email.isNotBlank()) {
                            // The screens change only in onSuccess, so a failed code request
                            // leaves settings open. The email is captured here and stored only
                            // then, so the code screen shows the address used at request time.
                            authViewModel.requestAccountDeleteCode(onSuccess = {
                                deleteAccountEmail.value = email
                                showSettings.value = false
                                showBlocklist.value = false
                                showProfileAssets.value = false
                                showDeleteAccountCode.value = true
                            })
                        }
                    }
                },
                onDeleteAccountDismissed = {
                    showDeleteAccountCode.value = false
                    showSettings.value = true
                },
                onDeleteAccountCodeSubmitted = { code ->
                    authViewModel.deleteAccount(verificationCode = code, onSuccess = {
                        showDeleteAccountCode.value = false
                        showSettings.value = false
                        showLogin.value = true
                    })
                },
                onDeleteAccountCodeResend = {
                    authViewModel.requestAccountDeleteCode()
                },
                onSignOutRequested = {
                    showSettings.value = false
                    showBlocklist.value = false
                    showProfileAssets.value = false
                    showDeleteAccountCode.value = false
                    authViewModel.signOut()
                    showLogin.value = true
                },
                onLikeRequested = { gameId, isLiked -> homeViewModel.setLike(gameId, isLiked) },
                onFollowAuthorRequested = { userId -> homeViewModel.setFollowAuthor(userId) },
                onRefreshFeed = { homeViewModel.refreshFeed(authState.value.currentUser?.id) },
                onLoadMoreFeed = { homeViewModel.loadMoreFeed(authState.value.currentUser?.id) },
                onFeedItemPresented = { item ->
                    homeViewModel.reportFeedImpression(item)
                },
                onFeedItemInteracted = { item, action ->
                    homeViewModel.reportFeedInteraction(item, action)
                },
            )
            // It is drawn after HomeShellRoute in the same Box, so the overlays appear above every
            // shell screen and sheet.
            FullscreenOverlayHostRenderer(overlayHost)
        }
    }
}
