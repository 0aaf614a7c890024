/*
 * Shows a splash for 600 ms and then builds the home and auth view models and switches between a
 * combined login, register and password-reset screen and the main app shell. The home view model's
 * screen state and UI state and the auth view model's state are collected as lifecycle-aware State
 * objects, and every callback reads their current values when it runs. A local loggedIn flag picks
 * the branch: an effect copies it from the auth state, and successful login, register or Google
 * calls also set it directly. Side effects start the home view model once, log feed changes,
 * refresh the activity badge on resume and every minute while authenticated, and clear dialog
 * flags on sign-out. Inside the shell, the selected feed item's title string picks the content
 * screen.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

/**
 * Main startup screen. The splash is shown and then replaced with the actual app after a short delay.
 */
internal val mainActivityContent: @Composable () -> Unit = {
    var showSplash by androidx.compose.runtime.remember {
        // The flag is held with remember rather than rememberSaveable, so it starts at true again
        // whenever this lambda enters composition anew, and the splash then shows again for
        // another 600 ms.
        androidx.compose.runtime.mutableStateOf(
            true,
        )
    }
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts once for this composition. The delay suspends and can be
        // cancelled, so if the content leaves composition before 600 ms the flag is never flipped.
        // After the flip, the else branch composes for the first time.
        kotlinx.coroutines.delay(600)
        showSplash = false
    }
    if (showSplash) {
        // While the splash shows, none of the else branch runs. No view model, credential helper
        // or flow collection exists until the flag turns false.
        CatnipsLaunchSplash()
    } else {
        // Both view models are held by remember inside the else branch. A new instance is built
        // each time that branch enters composition, and neither one is scoped to the activity's
        // view model store.
        val homeViewModel =
            androidx.compose.runtime.remember { AppRuntimeGraph.createHomeViewModel() }
        val authViewModel =
            androidx.compose.runtime.remember { AppRuntimeGraph.createAuthViewModel() }
        // The composition's context is read here so it can be passed to requestIdToken when the
        // Google sign-in button is used.
        val context = androidx.compose.ui.platform.LocalContext.current
        // Every login, register, reset and shell callback launches into this scope. The scope
        // belongs to this composition, so its jobs are cancelled when the content leaves, and any
        // result that arrives after that point is dropped.
        val coroutineScope =
            androidx.compose.runtime.rememberCoroutineScope()
        // The credential helper is built once with a fixed client id string. Only the Google
        // branch of onSocialLogin uses it.
        val googleCredentialSignIn =
            androidx.compose.runtime.remember {
                GoogleCredentialSignIn(
                    "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com",
                )
            }
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Code
        // reads these as State objects through .value, so a lambda that reads them later sees the
        // latest value at call time, not a copy taken at composition.
        val screenState =
            homeViewModel.screenState.collectAsStateWithLifecycle()
        val uiState =
            homeViewModel.uiState.collectAsStateWithLifecycle()
        val authState =
            authViewModel.state.collectAsStateWithLifecycle()
        // loggedIn is kept apart from authState.isAuthenticated. The effect below copies it, and
        // successful login, register and Google calls set it to true right away. The branch below
        // switches on loggedIn alone.
        var loggedIn by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }

        // The effect restarts whenever isLoading, isAuthenticated or error changes, and each run
        // copies isAuthenticated. For example, if the auth state drops to unauthenticated while
        // the shell is showing, loggedIn becomes false and the login screen composes. A change to
        // isLoading alone re-copies the same value.
        androidx.compose.runtime.LaunchedEffect(
            authState.value.isLoading,
            authState.value.isAuthenticated,
            authState.value.error,
        ) {
            loggedIn = authState.value.isAuthenticated
        }

        // The triple holds a user-facing message, a warning flag and the raw auth error. Only the
        // warning flag (second) is read, by loginErrorLevel below.
        var startupFailure by
            androidx.compose.runtime.remember {
                androidx.compose.runtime.mutableStateOf<Triple<String, Boolean, String?>?>(null)
            }

        androidx.compose.runtime.LaunchedEffect(
            authState.value.isAuthenticated,
            authState.value.error,
            authState.value.isLoading,
        ) {
            // The triple is set only when the auth state still has a non-blank user id and session
            // token and its error contains the exact connection text. For example, userId "u1",
            // sessionToken "t1" and an error holding "Unable to connect to Nexus account service."
            // give Triple(message, true, error). A blank token, or any other error, gives null.
            startupFailure =
                if (!authState.value.userId.isNullOrBlank() &&
                    !authState.value.sessionToken.isNullOrBlank() &&
                    authState.value.error?.contains(
                        "Unable to connect to Nexus account service.",
                    ) == true
                ) {
                    Triple(
                        "Connection to account service failed.",
                        true,
                        authState.value.error,
                    )
                } else {
                    null
                }
        }

        // signingIn tracks only the email/password login. It is ORed with registerLoading into the
        // isLoading passed to LoginScreen.
        var signingIn by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var startupInProgress by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        // showRegister chooses whether the email, password and organization fields bind to the
        // register values or the login values. It also adds the display-name and verification
        // parts through isEmailVerificationVisible.
        var showRegister by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        // registerError is a general message slot. Whenever it is non-empty it wins over
        // authState.error in loginError, and the direct reset path writes its success text here so
        // that it shows in the same place.
        var registerError by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        var registerLoading by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var passwordResetRequested by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var resetPasswordLoading by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        // While a reset is requested, the password field is bound to this local string instead of
        // the view model's login or register password. It is cleared each time reset mode starts.
        var resetPasswordPlaceholder by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        // Login and register keep separate organization ids, so toggling between the two forms
        // keeps what was typed in each.
        var loginOrganizationId by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        var registerOrganizationId by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        var resetPasswordError by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
        var registerPasswordVisible by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var showSettingsSheet by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var resetPasswordVisible by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var showCreatePostSheet by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var showNotificationsSheet by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var showProfileSheet by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var showSearchOverlay by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
        var resetPasswordInfo by
            androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }

        // Keyed on the remembered view model, so initialize runs once per view model instance, not
        // on each recomposition.
        LaunchedEffect(homeViewModel) {
            homeViewModel.initialize()
        }

        // screen is a snapshot taken at this recomposition. Shell callbacks built below capture
        // this snapshot, so values such as selectedPostId are those of the last recomposition, not
        // of the moment of the click.
        val screen = screenState.value
        val feedLoading = screenState.value.isFeedLoading

        val feedError = screenState.value.feedErrorMessage
        val currentFeed = screenState.value.feed.selectedItem.title

        // Restarts only when the loading flag, the error message or the selected feed title
        // changes. The log line then reads the state again at run time.
        LaunchedEffect(feedLoading, feedError, currentFeed) {
            android.util.Log.d(
                "MainActivity",
                "Feed '${screenState.value.feed.selectedItem.title}' " +
                    "loading=${screenState.value.isFeedLoading} " +
                    "error=${screenState.value.feedErrorMessage}",
            )
        }

        // Each call launches a separate coroutine, so calls that overlap, such as resume and the
        // minute loop, can run the refresh at the same time.
        val refreshActivityBadge: () -> Unit =
            { coroutineScope.launch { AppRuntimeGraph.refreshActivityBadge() } }
        // The auth flag is read when the event fires, not when the lambda was built, so a resume
        // after sign-out does not refresh.
        val readAndRunAuthenticatedRefresh = {
            if (authState.value.isAuthenticated) {
                refreshActivityBadge()
            }
        }
        // The handler runs on every ON_RESUME while this content is composed, including the first
        // resume after the effect is set up.
        LifecycleEventEffect(
            event =
                Lifecycle.Event.ON_RESUME,
            onEvent = readAndRunAuthenticatedRefresh,
        )

        // isAuthenticated is read into a key so that a change cancels the running effect. That
        // cancellation is the only way the endless loop below stops, apart from leaving
        // composition.
        val isAuthenticated = authState.value.isAuthenticated
        LaunchedEffect(
            isAuthenticated,
        ) {
            // The state is read again inside the effect, which is the value current when the
            // effect starts.
            if (authState.value.isAuthenticated) {
                // On sign-in the badge refreshes at once and peer discovery starts. discoverPeers
                // is called directly in the effect's coroutine, so the loop waits for it to return
                // before its first delay.
                refreshActivityBadge()
                homeViewModel.discoverPeers()
                // The loop has no exit of its own. delay is the cancellation point when the key
                // changes. For example, after signing in at t=0, refreshes run at 0 s, 60 s, 120 s
                // and so on, and then stop at the first delay after sign-out.
                while (true) {
                    kotlinx.coroutines.delay(60_000L)
                    refreshActivityBadge()
                }
            } else {
                // Signed out: clear transient UI flags
                signingIn = false
                // This branch also runs on first composition when the user is not yet
                // authenticated, and then every flag is already false. Text fields, organization
                // ids and message strings are left as they are.
                startupInProgress = false
                showRegister = false
                registerLoading = false
                passwordResetRequested = false
                resetPasswordLoading = false
                showSettingsSheet = false
                showCreatePostSheet = false
                showNotificationsSheet = false
                showProfileSheet = false
                showSearchOverlay = false
            }
        }
        // One overlay host is kept for the whole composition and provided to every descendant
        // through LocalFullscreenOverlayHost, both the login screen and the shell.
        val overlayHost =
            androidx.compose.runtime.remember {
                FullscreenOverlayHost()
            }

        androidx.compose.runtime.CompositionLocalProvider(
            LocalFullscreenOverlayHost provides overlayHost,
        ) {

            // The branch depends only on loggedIn. A successful call can therefore show the shell
            // before the auth state's effect catches up, and an auth-state change can return to
            // the login screen.
            when {
                // While signed out, LoginScreen shows one of three modes. Reset mode
                // (passwordResetRequested) takes priority over register mode (showRegister), and
                // otherwise plain login shows. Each field and callback below is routed by that
                // same priority.
                !loggedIn ->
                    LoginScreen(
                        email = if (passwordResetRequested) "" else if (showRegister) screenState.value.registerEmail else screenState.value.loginEmail,
                        onEmailChange = {
                            if (passwordResetRequested) {
                                // In reset mode the email field shows "". Typing into it leaves
                                // reset mode and sends the text to the login email, so the first
                                // keystroke switches the form back to login.
                                passwordResetRequested = false
                                homeViewModel.updateLoginEmail(it)
                            } else if (showRegister) homeViewModel.updateRegisterEmail(it) else homeViewModel.updateLoginEmail(
                                it,
                            )
                        },
                        password =
                            when {
                                // In reset mode the password field edits the local placeholder, so
                                // the view model's login and register passwords stay as they were.
                                passwordResetRequested -> resetPasswordPlaceholder
                                showRegister -> screenState.value.registerPassword
                                else -> screenState.value.loginPassword
                            },
                        onPasswordChange = {
                            if (passwordResetRequested) {
                                resetPasswordPlaceholder = it
                            } else if (showRegister) homeViewModel.updateRegisterPassword(it) else homeViewModel.updateLoginPassword(
                                it,
                            )
                        },
                        displayName = screenState.value.registerDisplayName,
                        onDisplayNameChange = { homeViewModel.updateRegisterDisplayName(it) },
                        organizationId = if (showRegister) registerOrganizationId else loginOrganizationId,
                        onOrganizationIdChange = {
                            if (showRegister) registerOrganizationId = it else loginOrganizationId = it
                        },
                        showRegister = showRegister,
                        onToggleRegister = {
                            showRegister = !showRegister
                            passwordResetRequested = false
                            resetPasswordError = ""
                            resetPasswordInfo = ""
                        },
                        isLoading = signingIn || registerLoading,
                        onLogin = {
                            if (registerError.isNotEmpty()) registerError = ""
                            if (showRegister) {
                                // When no display name was entered, one is set from the register
                                // email before registering; the request itself falls back to the
                                // same derived name if the stored one is blank.
                                if (screenState.value.registerDisplayName.isBlank()) {
                                    homeViewModel.updateRegisterDisplayName(
                                        displayNameFromEmail(
                                            screenState.value.registerEmail,
                                        ),
                                    )
                                }
                                // The loading flag is set before the coroutine starts, so the
                                // button shows busy at once. Both outcomes below clear it.
                                registerLoading = true
                                coroutineScope.launch {
                                    val registerResult =
                                        authViewModel.register(
                                            email = screenState.value.registerEmail,
                                            password = screenState.value.registerPassword,
                                            displayName =
                                                when {
                                                    screenState.value.registerDisplayName.isNotBlank() -> screenState.value.registerDisplayName
                                                    else -> displayNameFromEmail(
                                                        screenState.value.registerEmail,
                                                    )
                                                },
                                            organizationId =
                                                if (registerOrganizationId.isBlank()) {
                                                    // isBlank is true for whitespace too, so an id of
                                                    // only spaces is sent as null, the same as an empty
                                                    // one.
                                                    null
                                                } else {
                                                    registerOrganizationId
                                                },
                                        )
                                    // On success, loggedIn is set directly and the shell shows. On
                                    // failure the message lands in registerError, which wins over
                                    // any auth-state error in loginError.
                                    if (registerResult.isSuccess) {
                                        registerLoading = false
                                        registerError = ""
                                        loggedIn = true
                                    } else {
                                        registerLoading = false
                                        // The exception's message is used when it has one.
                                        // Otherwise the fixed "Registration failed" text shows.
                                        registerError =
                                            registerResult.exceptionOrNull()?.message
                                                ?: "Registration failed"
                                    }
                                }
                            } else {
                                // The local flag drives LoginScreen's isLoading, and the view
                                // model flag is kept in step with it. Any previous login error is
                                // cleared before the request starts.
                                signingIn = true
                                homeViewModel.updateLoginInProgress(true)
                                homeViewModel.updateLoginError(null)
                                coroutineScope.launch {
                                    val loginResult =
                                        authViewModel.login(
                                            email = screenState.value.loginEmail,
                                            password = screenState.value.loginPassword,
                                            organizationId =
                                                if (loginOrganizationId.isBlank()) {
                                                    null
                                                } else {
                                                    loginOrganizationId
                                                },
                                        )
                                    // Both in-progress flags are cleared before the result is
                                    // examined, so they reset on success and on failure alike.
                                    signingIn = false
                                    homeViewModel.updateLoginInProgress(false)
                                    if (loginResult.isSuccess) {
                                        homeViewModel.updateLoginError(null)
                                        // On success the error is cleared and the shell shows. On
                                        // failure the view model error gets the exception's
                                        // message or "Authentication failed".
                                        loggedIn = true
                                    } else {
                                        homeViewModel.updateLoginError(
                                            loginResult.exceptionOrNull()?.message ?: "Authentication failed",
                                        )
                                    }
                                }
                            }
                        },
                        onSocialLogin = { provider ->
                            if (provider == SocialProvider.Google) {
                                // The Google path sets only the view model's in-progress flag.
                                // signingIn is left unchanged, so the isLoading passed to
                                // LoginScreen does not change for this path.
                                homeViewModel.updateLoginInProgress(true)
                                homeViewModel.updateLoginError(null)
                                coroutineScope.launch {
                                    // requestIdToken returns a Result, and there are two stages of
                                    // failure. If the credential request fails, onFailure shows
                                    // its message or "Google sign-in was cancelled". If a token is
                                    // obtained but the server login fails, the inner else shows
                                    // its message or "Google sign-in failed". A blank login
                                    // organization id becomes null.
                                    googleCredentialSignIn
                                        .requestIdToken(context)
                                        .fold(
                                            onSuccess = { idToken ->
                                                val loginResult =
                                                    authViewModel.loginWithGoogleIdToken(
                                                        idToken = idToken,
                                                        organizationId = loginOrganizationId.ifBlank { null },
                                                    )
                                                homeViewModel.updateLoginInProgress(false)
                                                if (loginResult.isSuccess) {
                                                    homeViewModel.updateLoginError(null)
                                                    loggedIn = true
                                                } else {
                                                    homeViewModel.updateLoginError(
                                                        loginResult.exceptionOrNull()?.message
                                                            ?: "Google sign-in failed",
                                                    )
                                                }
                                            },
                                            onFailure = { error ->
                                                homeViewModel.updateLoginInProgress(false)
                                                homeViewModel.updateLoginError(
                                                    error.message ?: "Google sign-in was cancelled",
                                                )
                                            },
                                        )
                                }
                            } else {
                                // Every provider other than Google only sets a message built from
                                // the enum constant's name. No request is sent and no in-progress
                                // flag changes.
                                homeViewModel.updateLoginError(
                                    "${provider.name} sign-in is coming soon.",
                                )
                            }
                        },
                        loginError = registerError.ifEmpty { null } ?: authState.value.error,
                        onForgotPassword = passwordReset@{ startPasswordReset ->
                            if (startPasswordReset) {
                                // Called with true, the handler only switches to reset mode and
                                // clears every reset and register message and the password
                                // placeholder. Called with false, it checks and submits the form
                                // below.
                                passwordResetRequested = true
                                registerError = ""
                                resetPasswordError = ""
                                resetPasswordInfo = ""
                                resetPasswordPlaceholder = ""
                                return@passwordReset
                            }

                            // The check stops a second submit while a reset is already running,
                            // which would otherwise start a second request.
                            if (resetPasswordLoading) return@passwordReset

                            resetPasswordError = ""

                            // Only the identifier is trimmed. The password is checked as typed, so
                            // spaces count toward its length.
                            val resetEmail = screenState.value.resetPasswordEmail.trim()

                            if (resetEmail.isBlank()) {
                                resetPasswordError = "Email or account handle is required."

                                return@passwordReset
                            }

                            val resetPassword = screenState.value.resetPasswordValue

                            // Length is counted in chars. For example, "abc1234" (7) is rejected
                            // with the message and "abc12345" (8) passes. The checks run in order
                            // and stop at the first failure.
                            if (resetPassword.length < 8) {
                                resetPasswordError = "Password must be at least 8 characters."

                                return@passwordReset
                            }

                            val resetConfirm = screenState.value.resetPasswordConfirmValue
                            // The comparison is exact, so "Secret123" and "secret123" count as
                            // different.
                            if (resetPassword != resetConfirm) {
                                resetPasswordError = "Passwords do not match."

                                return@passwordReset
                            }

                            // Both the view model flag and the local flag are set. Only the local
                            // flag is checked by the double-submit guard above.
                            homeViewModel.updateResetPasswordLoading(true)
                            resetPasswordLoading = true

                            coroutineScope.launch {
                                // This reset sends only the identifier and new password, with no
                                // code. On success it leaves reset mode and puts the success text
                                // in registerError, so it shows through loginError. On failure the
                                // message goes to the view model's login error.
                                authViewModel
                                    .resetPassword(
                                        identifier = resetEmail,
                                        newPassword = resetPassword,
                                    ).fold(
                                        onSuccess = {
                                            resetPasswordLoading = false
                                            homeViewModel.updateResetPasswordValue("")

                                            homeViewModel.updateLoginError(null)

                                            passwordResetRequested = false

                                            registerError = "Password updated. Sign in with your new password."
                                        },
                                        onFailure = {
                                            homeViewModel.updateResetPasswordLoading(false)
                                            resetPasswordLoading = false

                                            homeViewModel.updateLoginError(
                                                it.message ?: "Password reset failed",
                                            )
                                        },
                                    )
                            }
                        },
                        loginErrorLevel =
                            if (startupFailure?.second == true ||
                                authState.value.error?.contains(
                                    "Unable to connect",
                                ) == true
                            ) {
                                // WARNING is chosen when startupFailure is flagged or the auth
                                // error contains "Unable to connect". For example, the error
                                // "Unable to connect to Nexus account service." gives WARNING even
                                // without a stored session, through the second check. Any other
                                // error gives ERROR.
                                LoginErrorLevel.WARNING
                            } else {
                                LoginErrorLevel.ERROR
                            },
                        isEmailVerificationVisible = showRegister || passwordResetRequested,
                        isPasswordResetRequested = passwordResetRequested,
                        isResetPasswordLoading = resetPasswordLoading,
                        resetPasswordError = resetPasswordError.ifEmpty { null },
                        resetPasswordInfo = resetPasswordInfo.ifEmpty { null },
                        resetPasswordVisible = resetPasswordVisible,
                        registerPasswordVisible = registerPasswordVisible,
                        resetPasswordValue = screenState.value.resetPasswordValue,
                        resetPasswordConfirmValue = screenState.value.resetPasswordConfirmValue,
                        onResetPasswordValueChange = { homeViewModel.updateResetPasswordValue(it) },
                        onResetPasswordConfirmValueChange = { homeViewModel.updateResetPasswordConfirmValue(it) },
                        onToggleResetPasswordVisibility = { resetPasswordVisible = !resetPasswordVisible },
                        onToggleRegisterPasswordVisibility = { registerPasswordVisible = !registerPasswordVisible },
                        onResetPasswordRequest = {
                            if (resetPasswordLoading) return@LoginScreen

                            resetPasswordError = ""

                            val identifier = screenState.value.resetPasswordVerificationValue.trim()

                            if (identifier.isBlank()) {
                                // In this request step the identifier is the trimmed verification
                                // field, not the reset email. return@LoginScreen leaves only this
                                // lambda, so a blank identifier shows the message and nothing is
                                // sent.
                                resetPasswordError =
                                    "Enter your email or @handle to receive a verification code."

                                return@LoginScreen
                            }

                            homeViewModel.updateResetPasswordLoading(true)
                            coroutineScope.launch {
                                // On success the identifier is saved as the reset email, and
                                // onVerifyPasswordChange later sends it with the entered code and
                                // new password. The info text is the response message or the
                                // fallback sentence, and it is written both locally and to the
                                // view model. On failure, only the local error is set.
                                authViewModel
                                    .requestPasswordReset(identifier)
                                    .fold(
                                        onSuccess = {
                                            homeViewModel.updateResetPasswordLoading(false)
                                            homeViewModel.updateResetPasswordEmail(identifier)

                                            resetPasswordInfo =
                                                it.message ?: "If this account exists, a verification code was sent."
                                            homeViewModel.updateResetPasswordInfo(
                                                resetPasswordInfo,
                                            )
                                        },
                                        onFailure = {
                                            homeViewModel.updateResetPasswordLoading(false)
                                            resetPasswordError = it.message ?: "Unable to request verification code."
                                        },
                                    )
                            }
                        },
                        onPasswordVerificationChange = {
                            homeViewModel.updateResetPasswordVerificationValue(it)
                        },
                        resetPasswordVerificationValue = screenState.value.resetPasswordVerificationValue,

                        isPasswordVerificationBlocked = false,
                        onVerifyPasswordChange = {
                            homeViewModel.updateResetPasswordLoading(true)
                            homeViewModel.updateLoginError(null)
                            coroutineScope.launch {
                                // This reset uses the stored reset identifier together with the
                                // entered code and new password.
                                authViewModel
                                    .resetPassword(
                                        identifier = screenState.value.resetPasswordEmail,
                                        code = screenState.value.resetPasswordVerificationValue,
                                        newPassword = screenState.value.resetPasswordValue,
                                    ).fold(
                                        onSuccess = {
                                            resetPasswordInfo =
                                                "Password updated. Sign in with your new password."
                                            homeViewModel.updateLoginError(null)
                                            homeViewModel.updateResetPasswordLoading(false)
                                            passwordResetRequested = false
                                        },
                                        onFailure = {
                                            homeViewModel.updateResetPasswordLoading(false)
                                            homeViewModel.updateLoginError(
                                                it.message ?: "Unable to reset password.",
                                            )
                                        },
                                    )
                            }
                        },
                        signInWith = null,
                    )
                else ->
                    InstagramShellFoundation(
                        selectedBottomItem = screen.selectedBottomItem,
                        hubDestinations = screen.hubDestinations,
                        unreadNotificationCount = screen.unreadNotificationCount,
                        isSettingsVisible = screen.isSettingsVisible,
                        isTopBarVisible = screen.isTopBarVisible,
                        peerPeople = uiState.value.peerCandidates,
                        post = uiState.value.post,
                        onSelectBottomItem = { homeViewModel.selectBottomItem(it) },
                        onSelectHubDestination = { homeViewModel.selectHubDestination(it) },
                    ) { innerPadding ->
                        when (screen.feed.selectedItem.title) {
                            "Activity & Insights" ->
                                androidx.compose.foundation.layout.Box(
                                    modifier =
                                        androidx.compose.ui.Modifier
                                            .fillMaxSize()
                                            .padding(innerPadding),
                                ) {
                                    // The title of the selected feed item picks the shell content
                                    // by exact string match, and any title not listed falls to
                                    // FeedContent. Most branches wrap their screen in a full-size
                                    // Box padded by the shell's innerPadding.
                                    ActivityInsightsScreen()
                                }
                            "Bookmarks" ->
                                androidx.compose.foundation.layout.Box(
                                    modifier =
                                        androidx.compose.ui.Modifier
                                            .fillMaxSize()
                                            .padding(innerPadding),
                                ) {
                                    // Bookmarks always opens on the tab titled "Posts", whatever
                                    // tab was last shown.
                                    BookmarksScreen(initialTabTitle = "Posts")
                                }

                            "Orbit" ->
                                androidx.compose.foundation.layout.Box(
                                    modifier =
                                        androidx.compose.ui.Modifier
                                            .fillMaxSize()
                                            .padding(innerPadding),
                                ) {
                                    // The Orbit screen gets no arguments from this state. It only
                                    // fills the padded box.
                                    OrbitCircleScreen()
                                }
                            "Nexus Chat" ->
                                androidx.compose.foundation.layout.Box(
                                    modifier =
                                        androidx.compose.ui.Modifier
                                            .fillMaxSize()
                                            .padding(innerPadding),
                                ) {
                                    // The chat screen likewise takes no state from the home view
                                    // model here.
                                    ModernChatScreen()
                                }

                            "Reels" ->
                                androidx.compose.foundation.layout.Box(
                                    modifier =
                                        androidx.compose.ui.Modifier
                                            .fillMaxSize()
                                            .padding(innerPadding),
                                ) {
                                    // isActiveTab is true only when the selected bottom item is
                                    // ORBIT. Every other bottom item passes false to the reels
                                    // screen.
                                    ModernReelsScreen(
                                        isActiveTab =
                                            screen.selectedBottomItem ==
                                                com.zalvinia.nexus.home.domain.model.BottomNavItem.ORBIT,
                                    )
                                }
                            "Nexus Hub", "Nexus Colleges" -> {
                                // Both titles show the same hub screen, which gets innerPadding
                                // directly instead of a Box. A null pending message is replaced by
                                // a fixed description string, and a null file name by "". The
                                // status text joins title and summary, so "Online" and "3 peers"
                                // give "Online - 3 peers".
                                NexusHubFoundationScreen(
                                    innerPadding = innerPadding,
                                    encryptedOrbitPayload =
                                        screen.pendingEncryptedOrbitMessage
                                            ?: "Encrypted messages for Orbit forwarding",
                                    hubConnectionStatuses = screen.hubConnectionStatuses,
                                    chatHubPfp = screen.chatHubDisplayPicture,
                                    chatHubPfpFileName = screen.chatHubDisplayPictureFileName ?: "",
                                    hubStatusText =
                                        screen.networkStatusTitle +
                                            " - " +
                                            screen.networkStatusSummary,
                                )
                            }

                            else -> {
                                // The default content is the feed. The selected feed item is
                                // copied with the screen-level unread count and settings
                                // visibility so that its header matches the shell's.
                                FeedContent(
                                    innerPadding = innerPadding,
                                    currentUserId = authState.value.userId,
                                    syncStatusText = screen.syncStatus,
                                    networkType = screen.networkType,
                                    peers = screen.peers,
                                    feedErrorMessage = screen.feedErrorMessage,
                                    isFeedLoading = screen.isFeedLoading,
                                    feed =
                                        screen.feed.selectedItem.copy(
                                            unreadNotificationCount =
                                                screen.unreadNotificationCount,
                                            isSettingsVisible =
                                                screen.isSettingsVisible,
                                        ),
                                    comments = screen.comments.comments,
                                    showCommentsSheet = screen.showCommentsSheet,
                                    currentUserName = screen.userDisplayName,
                                    stories = screen.stories.stories,
                                    onNotificationClick = { coroutineScope.launch { homeViewModel.openActivityNotifications() } },
                                    onOpenNotifications = { coroutineScope.launch { homeViewModel.openActivityNotifications() } },
                                    onSettingsClick = {
                                        if (screen.selectedPostId != null) {
                                            // Both branches end in selectPost with the snapshot's
                                            // selectedPostId, the second one with the null that
                                            // the check found.
                                            coroutineScope.launch {
                                                homeViewModel.selectPost(
                                                    screen.selectedPostId,
                                                )
                                            }
                                        } else {
                                            coroutineScope.launch { homeViewModel.selectPost(null) }
                                        }
                                    },
                                    onOpenSettings = { coroutineScope.launch { homeViewModel.openSettings() } },
                                    onOpenComments = {
                                        coroutineScope.launch {
                                            // Both calls run in order in one coroutine, so the
                                            // post is selected before the comments sheet is
                                            // toggled open.
                                            homeViewModel.selectPost(screen.selectedPostId)
                                            homeViewModel.toggleComments(true)
                                        }
                                    },
                                    onCloseComments = {
                                        coroutineScope.launch {
                                            // Closing only toggles the sheet off. The selected
                                            // post stays as it was.
                                            homeViewModel.toggleComments(false)
                                        }
                                    },
                                    onCreateComment = { commentText ->
                                        coroutineScope.launch {
                                            // The comment is attached to the post id from the
                                            // snapshot, which may be null when no post is
                                            // selected.
                                            homeViewModel.createComment(commentText, screen.selectedPostId)
                                        }
                                    },
                                    onToggleReaction = { commentId, emoji ->
                                        coroutineScope.launch {
                                            // The reaction is passed through by comment id and
                                            // emoji, with no post id.
                                            homeViewModel.toggleReaction(commentId, emoji)
                                        }
                                    },
                                    onRetryClick = { contentId ->
                                        coroutineScope.launch {
                                            // Retry goes straight to the shared outbox sync worker
                                            // and does not pass through the view model.
                                            RuntimeServices.outboxSyncWorker.retry(contentId)
                                        }
                                    },
                                    onRemoveClick = { contentId ->
                                        coroutineScope.launch {
                                            // Removal also goes straight to the outbox worker for
                                            // the given content id.
                                            RuntimeServices.outboxSyncWorker.removeFromQueue(contentId)
                                        }
                                    },
                                    onToggleLike = {
                                        homeViewModel.onUiEvent(
                                            HomeUiEvent.OpenPost(
                                                HomeUiEntryPoint.DeepLink,
                                                screen.selectedPostId ?: "post-1",
                                            ),
                                        )
                                    },
                                )
                            }
                        }
                    }
            }
        }
    }
}
