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
 * Every flag and field is hoisted MutableState owned by the caller. This class only reads and
 * writes it, so the screens survive whatever scope the caller remembers them in.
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
    // Reading each State's value during composition subscribes this content, so any flag change
    // recomposes the route.
    @Composable
    override fun invoke() {
        // Box stacks its children in order, so the overlay renderer added last draws above the
        // dashboard.
        Box(modifier = Modifier.fillMaxSize()) {
            TranslationDashboardRoute(
                screenUiState = screenState.value,
                showLoginFullscreen = showLogin.value,
                showEmailAuthFullscreen = showEmailAuth.value,
                showSignUpCodeFullscreen = showSignUpCode.value,
                signUpEmail = signUpEmail.value,
                showForgotPasswordFullscreen = showForgotPassword.value,
                showForgotPasswordCodeFullscreen = showForgotPasswordCode.value,
                showResetPasswordNewPasswordFullscreen = showResetPasswordNewPassword.value,
                forgotPasswordEmail = forgotPasswordEmail.value,
                emailAuthInitialEmail = emailAuthInitialEmail.value,
                emailAuthInitialPassword = emailAuthInitialPassword.value,
                emailAuthInitialIsSignUp = emailAuthInitialIsSignUp.value,
                showEmailUnregisteredPrompt = showEmailUnregisteredPrompt.value,
                authUserId = authState.value.currentUser?.id,
                authUserEmail = authState.value.currentUser?.email,
                authDisplayName = authState.value.currentUser?.displayName,
                authPhotoUrl = authState.value.currentUser?.photoUrl,
                authLoading = authState.value.isLoading || googleSigningIn.value,
                authError = authState.value.error,
                showCreateFullscreen = showCreate.value,
                showSettingsFullscreen = showSettings.value,
                showBlocklistFullscreen = showBlocklist.value,
                showProfileAssetsFullscreen = showProfileAssets.value,
                showDeleteAccountCodeFullscreen = showDeleteAccountCode.value,
                deleteAccountEmail = deleteAccountEmail.value,
                authProvider = authState.value.currentUser?.provider,
                onSwitchTab = { tab ->
                    val requiresAuth = tab.requiresAuthentication
                    if (requiresAuth && !homeUiState.value.isAuthenticated) {
                        // The tab switch is dropped rather than deferred. After login the user has
                        // to tap the tab again.
                        showLogin.value = true
                    } else {
                        homeViewModel.onSwitchTab(SwitchTabEvent(tabIndex = tab.index))
                    }
                },
                onCreateTabClick = {
                    Timber.i(message = "Catnips create tab requested")
                    showCreate.value = true
                },
                onAuthRequired = {
                    Timber.i(message = "Catnips authentication required")
                    showLogin.value = true
                },
                onDismissAuth = {
                    showLogin.value = false
                    showEmailAuth.value = false
                    showSignUpCode.value = false
                    showForgotPassword.value = false
                    showForgotPasswordCode.value = false
                    showResetPasswordNewPassword.value = false
                    showEmailUnregisteredPrompt.value = false
                },
                onDismissEmailAuth = {
                    showEmailAuth.value = false
                    showSignUpCode.value = false
                    showEmailUnregisteredPrompt.value = false
                },
                onShowEmailAuth = {
                    showSignUpCode.value = false
                    showEmailAuth.value = true
                },
                onShowEmailAuthFromForgot = {
                    showForgotPassword.value = false
                    showForgotPasswordCode.value = false
                    showResetPasswordNewPassword.value = false
                    showEmailAuth.value = true
                },
                onHideCreate = { showCreate.value = false },
                onEmailLogin = {
                    Timber.i(message = "Catnips email login requested")
                    CatnipsAnalytics.clickBtn(tag = "email", label = "login")
                    emailAuthInitialEmail.value = ""
                    emailAuthInitialPassword.value = ""
                    emailAuthInitialIsSignUp.value = false
                    showEmailAuth.value = true
                },
                onGoogleLogin = {
                    Timber.i(message = "CatnipsAuth ui google login requested")
                    CatnipsAnalytics.clickBtn(tag = "google", label = "login")
                    pendingLogin.value = Triple("google", false, "login")
                    googleSigningIn.value = true
                    coroutineScope.launch {
                        try {
                            val idToken = googleSignIn.getIdToken(context)
                            // The sign-in call is posted to the main thread no matter which
                            // dispatcher the coroutine resumed on. On success neither
                            // googleSigningIn nor pendingLogin is reset here; only the failure
                            // branches below clear them.
                            androidx.core.content.ContextCompat.getMainExecutor(context).execute {
                                authViewModel.signInFromGoogleIdToken(idToken)
                            }
                        } catch (cancel: com.zalvinia.nexus.account.domain.GoogleSignInCancelledException) {
                            // Both cases reset the same state. The message text only decides the
                            // log level: a missing cached account is logged as a warning with the
                            // cause, a plain cancel as info.
                            if (cancel.message?.contains("No Google accounts", ignoreCase = true) == true) {
                                Timber.w(t = cancel, message = "CatnipsAuth ui google login no cached accounts")
                            } else {
                                Timber.i(message = "CatnipsAuth ui google login cancelled")
                            }
                            pendingLogin.value = null
                            googleSigningIn.value = false
                        } catch (auth: com.zalvinia.nexus.account.domain.GoogleSignInAuthorizationRequired) {
                            // Loading and pending state are cleared before the Activity check, so
                            // the early return below cannot leave the login spinner running.
                            googleSigningIn.value = false
                            pendingLogin.value = null
                            // Launching an IntentSender for a result needs an Activity. With any
                            // other Context, authorization is skipped after a warning.
                            val activity = context as? Activity ?: run {
                                Timber.w(message = "Catnips google authorization needs Activity")
                                return@launch
                            }
                            Timber.i(message = "Catnips google login drive authorization launching")
                            try {
                                // The result comes back to the Activity under
                                // REQ_DRIVE_AUTHORIZATION. The null and zero arguments are the
                                // fill-in intent, the flag mask, the flag values, the extra flags
                                // and the options.
                                activity.startIntentSenderForResult(
                                    auth.intentSender, REQ_DRIVE_AUTHORIZATION, null, 0, 0, 0, null
                                )
                            } catch (e: Exception) {
                                Timber.w(t = e, message = "Catnips google authorization launch failed")
                            }
                        } catch (error: Exception) {
                            // Catch clauses are tried in order, so this catch-all only sees
                            // exceptions the two branches above did not match. It resets the same
                            // state as the cancel branch.
                            Timber.w(t = error, message = "CatnipsAuth ui google login failed")
                            pendingLogin.value = null
                            googleSigningIn.value = false
                        }
                    }
                },
                onEmailSubmit = { email, password, isSignUp ->
                    CatnipsAnalytics.clickBtn(
                        tag = if (isSignUp) "sign_up_request" else "sign_in_request",
                        label = if (isSignUp) "signup_email" else "login_email"
                    )
                    if (isSignUp) {
                        // Sign-up leaves pendingLogin unset. It is only set once the emailed code
                        // is submitted for verification.
                        Timber.i(message = "Catnips email sign-up requested")
                        authViewModel.signUpWithEmail(
                            email = email,
                            password = password,
                            name = email.substringBefore("@", missingDelimiterValue = email),
                            onAnyCodeSent = {
                                signUpEmail.value = email
                                showEmailAuth.value = false
                                showSignUpCode.value = true
                            },
                        )
                    } else {
                        // pendingLogin is set before the request starts, so it is in place
                        // whenever the result arrives. It is cleared only when the account does
                        // not exist.
                        pendingLogin.value = Triple("email", false, "login_email")
                        authViewModel.signInFromEmailAuth(
                            email = email,
                            password = password,
                            onUserMissing = {
                                pendingLogin.value = null
                                emailAuthInitialEmail.value = email
                                emailAuthInitialPassword.value = password
                                emailAuthInitialIsSignUp.value = false
                                showEmailUnregisteredPrompt.value = true
                            },
                        )
                    }
                },
                onSignUpOtpVerify = { code ->
                    Timber.i(message = "Catnips sign-up OTP verify requested")
                    CatnipsAnalytics.clickBtn(tag = "verify_code", label = "signup_email_code")
                    pendingLogin.value =
                        Triple("email", true, "signup_email_code")
                    authViewModel.verifySignUpOtp(email = signUpEmail.value, otp = code)
                },
                onSignUpOtpResend = {
                    Timber.i(message = "Catnips sign-up OTP resend requested")
                    authViewModel.resendSignUpOtp(email = signUpEmail.value)
                },
                onForgotPasswordSubmit = { email ->
                    Timber.i(message = "Catnips forgot password requested")
                    val normalizedEmail = email.normalizedAuthEmail()
                    forgotPasswordEmail.value = normalizedEmail
                    if (!normalizedEmail.isValidPasswordResetEmail()) {
                        // An invalid address keeps the forgot-password screen open and sends no
                        // request. The normalized value is still stored first, so the screen can
                        // show it. The return exits only this lambda.
                        showForgotPassword.value = true
                        return@TranslationDashboardRoute
                    }
                    authViewModel.requestPasswordResetFromEmailAuth(
                        email = normalizedEmail,
                        onCodeSent = {
                            showForgotPassword.value = false
                            showForgotPasswordCode.value = true
                        },
                        onUserMissing = {
                            showForgotPasswordCode.value = false
                            showForgotPassword.value = true
                        },
                    )
                },
                onPasswordResetRequest = { email ->
                    Timber.i(message = "Catnips password reset requested")
                    val normalizedEmail = email.normalizedAuthEmail()
                    authViewModel.requestPasswordReset(email = normalizedEmail) {
                        // Unlike the submit path, the email is stored only after the code has been
                        // sent, so a failed request leaves the earlier address in place.
                        forgotPasswordEmail.value = normalizedEmail
                        showForgotPassword.value = false
                        showForgotPasswordCode.value = true
                    }
                },
                onResetCodeVerify = { code ->
                    Timber.i(message = "Catnips password reset code verify requested")
                    authViewModel.verifyPasswordReset(
                        email = forgotPasswordEmail.value,
                        otp = code
                    ) { data ->
                        resetPasswordTicket.value = data.resetTicket
                        // The ticket is stored before the new-password screen opens, because the
                        // confirm step reads it from resetPasswordTicket.
                        showForgotPasswordCode.value = false
                        showResetPasswordNewPassword.value = true
                    }
                },
                onResetCodeResend = {
                    Timber.i(message = "Catnips password reset resend requested")
                    authViewModel.requestPasswordReset(email = forgotPasswordEmail.value)
                },
                onResetPasswordConfirm = { password ->
                    Timber.i(message = "Catnips password reset confirm requested")
                    authViewModel.confirmPasswordReset(
                        resetTicket = resetPasswordTicket.value,
                        newPassword = password,
                    ) {
                        // A successful reset closes every reset screen and returns to email
                        // sign-in.
                        showResetPasswordNewPassword.value = false
                        showForgotPasswordCode.value = false
                        showForgotPassword.value = false
                        showEmailAuth.value = true
                    }
                },
                onHideEmailUnregistered = { showEmailUnregisteredPrompt.value = false },
                onEmailUnregisteredSignIn = {
                    showEmailUnregisteredPrompt.value = false
                    emailAuthInitialIsSignUp.value = true
                },
                onShowSettings = { showSettings.value = true },
                onShowProfileAssets = { showProfileAssets.value = true },
                onHideProfileAssets = { showProfileAssets.value = false },
                onHideSettings = { showSettings.value = false },
                onShowBlocklist = { showBlocklist.value = true },
                onHideBlocklist = { showBlocklist.value = false },
                onDeleteAccountRequest = {
                    val provider = authState.value.currentUser?.provider
                    // Google accounts are deleted directly; other accounts confirm with an emailed code.
                    if (provider == AuthProvider.GOOGLE) {
                        // Google accounts delete with no code step. The settings screens are
                        // closed before the request, whether or not it succeeds, and login opens
                        // only on success.
                        showSettings.value = false
                        showBlocklist.value = false
                        showProfileAssets.value = false
                        authViewModel.deleteAccount(
                            onSuccess = { showLogin.value = true },
                        )
                    } else {
                        // A null user or a null email both become "", so the request below is
                        // skipped.
                        val email = authState.value.currentUser?.email.orEmpty()
                        // A blank email does nothing and shows no message.
                        if (email.isNotBlank()) {
                            // The screens switch only once the code is sent. The address shown is
                            // the one read when the request was made.
                            authViewModel.requestAccountDeleteCode(onCodeSent = {
                                deleteAccountEmail.value = email
                                showSettings.value = false
                                showBlocklist.value = false
                                showProfileAssets.value = false
                                showDeleteAccountCode.value = true
                            })
                        }
                    }
                },
                onHideDeleteAccount = {
                    showDeleteAccountCode.value = false
                    showSettings.value = true
                },
                onDeleteAccountCode = { code ->
                    authViewModel.deleteAccount(accessToken = code, onSuccess = {
                        showDeleteAccountCode.value = false
                        showSettings.value = false
                        showLogin.value = true
                    })
                },
                onResendDeleteAccountCode = {
                    authViewModel.requestAccountDeleteCode()
                },
                onSignOut = {
                    showSettings.value = false
                    showBlocklist.value = false
                    showProfileAssets.value = false
                    showDeleteAccountCode.value = false
                    authViewModel.signOut()
                    showLogin.value = true
                },
                onLike = { gameId, isLiked -> homeViewModel.setLike(gameId, isLiked) },
                onFollowAuthor = { userId -> homeViewModel.setFollowAuthor(userId) },
                onRefreshFeed = { homeViewModel.refreshFeed(authState.value.currentUser?.id) },
                onLoadMoreFeed = { homeViewModel.loadMoreFeed(authState.value.currentUser?.id) },
                onFeedImpression = { item ->
                    homeViewModel.reportFeedImpression(item)
                },
                onFeedInteraction = { item, action ->
                    homeViewModel.reportFeedInteraction(item, action)
                },
            )
            // This must stay after the route so fullscreen overlays cover it.
            FullscreenOverlayHostRenderer(overlayHost)
        }
    }
}
