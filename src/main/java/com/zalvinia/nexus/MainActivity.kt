package com.zalvinia.nexus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.localization.LocalizationCore
import com.zalvinia.nexus.push.PushOpenRouter
import com.zalvinia.nexus.push.resolveCatnipDeeplink
import com.zalvinia.nexus.push.resolvePushIntent
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context here applies the app's chosen language to this activity's
        // resources before any of them load.
        super.attachBaseContext(LocalizationCore.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppRuntimeGraph.handleAuthIntent(intent)
        // A recreated activity, after a rotation for instance, still holds its launch intent.
        // Routing only on a first create keeps that screen from opening twice, while onNewIntent
        // always routes.
        if (savedInstanceState == null) openPushOrLink(intent)
        setContent { CatnipsTheme { MainActivityRoot() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updating the activity's intent makes later reads of intent see this one rather than the
        // launch intent.
        setIntent(intent)
        AppRuntimeGraph.handleAuthIntent(intent)
        openPushOrLink(intent)
    }

    /** A tapped notification's payload (the intent's extras) or a `catnip://` link opens its screen. */
    private fun openPushOrLink(intent: Intent) {
        // A link wins over extras: once data is present the method returns, even when the link
        // resolves to nothing.
        intent.data?.let { link ->
            resolveCatnipDeeplink(link, AppRuntimeGraph.currentUserId())?.let(PushOpenRouter::open)
            return
        }
        val extras = intent.extras ?: return
        // Only extras whose value is a String enter the map, because getString gives null for
        // other types. An intent whose extras hold no strings opens nothing.
        val payload = extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
        if (payload.isNotEmpty()) PushOpenRouter.open(resolvePushIntent(payload))
    }
}

/** The 600 ms splash, then the view models from [AppRuntimeGraph] around [MainActivityContent]. */
@Composable
private fun MainActivityRoot() {
    var showSplash by remember { mutableStateOf(true) }
    // Keyed on Unit, the delay runs once while this composable stays composed. The view models
    // below are not created until it ends, because the early return skips their remember calls.
    LaunchedEffect(Unit) {
        delay(600)
        showSplash = false
    }
    if (showSplash) {
        CatnipsLaunchSplash()
        return
    }
    val homeViewModel = remember { AppRuntimeGraph.createHomeViewModel() }
    val authViewModel = remember { AppRuntimeGraph.createAuthViewModel() }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val googleSignIn = remember { GoogleCredentialSignIn("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com") }
    val homeUiState = homeViewModel.uiState.collectAsStateWithLifecycle()
    val screenState = homeViewModel.screenState.collectAsStateWithLifecycle()
    val authState = authViewModel.state.collectAsStateWithLifecycle()
    val overlayHost = remember { FullscreenOverlayHost() }
    val showLogin = remember { mutableStateOf(false) }
    val showEmailAuth = remember { mutableStateOf(false) }
    val showSignUpCode = remember { mutableStateOf(false) }
    val googleSigningIn = remember { mutableStateOf(false) }
    // Holds (method, isSignUp, page) of a sign-in started from the UI until the effect below
    // reports its outcome; null means nothing is pending.
    val pendingLogin = remember { mutableStateOf<Triple<String, Boolean, String>?>(null) }
    // Remembered once, the content gets State holders rather than values, so it reads current
    // auth, feed and flag values on its own recompositions. The flags created inline here are
    // remembered with it.
    val content = remember {
        MainActivityContent(
            homeUiState = homeUiState,
            homeViewModel = homeViewModel,
            coroutineScope = coroutineScope,
            context = context,
            authViewModel = authViewModel,
            authState = authState,
            overlayHost = overlayHost,
            screenState = screenState,
            showLogin = showLogin,
            showEmailAuth = showEmailAuth,
            showSignUpCode = showSignUpCode,
            signUpEmail = mutableStateOf(""),
            showForgotPassword = mutableStateOf(false),
            showForgotPasswordCode = mutableStateOf(false),
            showResetPasswordNewPassword = mutableStateOf(false),
            forgotPasswordEmail = mutableStateOf(""),
            emailAuthInitialEmail = mutableStateOf(""),
            emailAuthInitialPassword = mutableStateOf(""),
            emailAuthInitialIsSignUp = mutableStateOf(false),
            showEmailUnregisteredPrompt = mutableStateOf(false),
            googleSigningIn = googleSigningIn,
            showCreate = mutableStateOf(false),
            showSettings = mutableStateOf(false),
            showBlocklist = mutableStateOf(false),
            showProfileAssets = mutableStateOf(false),
            showDeleteAccountCode = mutableStateOf(false),
            deleteAccountEmail = mutableStateOf(""),
            pendingLogin = pendingLogin,
            googleSignIn = googleSignIn,
            resetPasswordTicket = mutableStateOf(""),
        )
    }
    val auth = authState.value
    // The Activity tab's unread count is refreshed on every resume while signed in, when sign-in
    // turns on, and every 60 s after that.
    val refreshActivityBadge: () -> Unit = { coroutineScope.launch { AppRuntimeGraph.refreshActivityBadge() } }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Reads authState at resume time rather than the auth captured in this composition, so a
        // resume right after sign-out does not refresh.
        if (authState.value.isAuthenticated) refreshActivityBadge()
    }
    // A change of isAuthenticated cancels the previous run, and that is what ends the 60 s loop on
    // sign-out; the cancellation lands in delay.
    LaunchedEffect(auth.isAuthenticated) {
        homeViewModel.onAuthenticationChanged(auth.isAuthenticated)
        if (!auth.isAuthenticated) return@LaunchedEffect
        while (true) {
            refreshActivityBadge()
            delay(60_000L)
        }
    }
    // The feed loads at start and again for each signed-in user, whose likes and follows it shows.
    LaunchedEffect(auth.currentUser?.id) {
        // Keyed on the user id, so the first run passes null, and a sign-out reloads with null
        // again.
        homeViewModel.refreshFeed(auth.currentUser?.id)
    }
    LaunchedEffect(auth.isLoading, auth.isAuthenticated, auth.error) {
        // A sign-in that was started from the UI ends here: its result is reported once, and a
        // success closes the sign-in screens.
        val (method, isSignUp, page) = pendingLogin.value ?: return@LaunchedEffect
        if (auth.isLoading) return@LaunchedEffect
        // Neither signed in nor failed means the attempt has not settled, so the effect waits for
        // the next key change. Example: isLoading goes true and then false with isAuthenticated
        // true; that second run reports success and closes the three sign-in screens.
        if (!auth.isAuthenticated && auth.error == null) return@LaunchedEffect
        CatnipsAnalytics.loginResult(page, method, isSignUp, auth.isAuthenticated, auth.error)
        pendingLogin.value = null
        googleSigningIn.value = false
        if (auth.isAuthenticated) {
            showLogin.value = false
            showEmailAuth.value = false
            showSignUpCode.value = false
        }
    }
    // Screens inside the content find the overlay host through LocalFullscreenOverlayHost instead
    // of taking it as a parameter.
    CompositionLocalProvider(LocalFullscreenOverlayHost provides overlayHost) {
        content()
    }
}

/**
 * The background is cropped to fill the screen at any aspect ratio, with the 96 dp logo centred
 * over it.
 */
@Composable
private fun CatnipsLaunchSplash() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(R.drawable.brand_splash_background),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Image(
            painter = painterResource(R.drawable.brand_app_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
    }
}
