/*
 * Keeps the sign-in state for the UI and turns each account action into a call to one injected use
 * case. These actions cover email and Google sign-in, sign-up with a one-time code, sign-out,
 * password reset and account deletion. One state flow is written from two sides: three coroutines
 * started at construction load the stored session and follow session events, while each public
 * action writes a loading state at once and a result state when its use case returns. Successful
 * sign-ins replace the whole AuthState, while failures copy the current one with the error
 * message. Multi-step flows hand their results to caller callbacks instead of keeping them in the
 * state.
 */
package com.zalvinia.nexus.account.presentation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.account.domain.model.AuthState
import com.zalvinia.nexus.account.domain.model.PasswordResetVerifyData
import com.zalvinia.nexus.account.domain.usecase.CheckEmailRegisteredUseCase
import com.zalvinia.nexus.account.domain.usecase.ConfirmPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.DeleteAccountUseCase
import com.zalvinia.nexus.account.domain.usecase.GetStoredAuthSessionUseCase
import com.zalvinia.nexus.account.domain.usecase.ObserveAuthSessionEventsUseCase
import com.zalvinia.nexus.account.domain.usecase.RequestAccountDeleteCodeUseCase
import com.zalvinia.nexus.account.domain.usecase.RequestPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.ResendSignUpOtpUseCase
import com.zalvinia.nexus.account.domain.usecase.SignInUseCase
import com.zalvinia.nexus.account.domain.usecase.SignInWithGoogleUseCase
import com.zalvinia.nexus.account.domain.usecase.SignOutUseCase
import com.zalvinia.nexus.account.domain.usecase.SignUpWithEmailUseCase
import com.zalvinia.nexus.account.domain.usecase.VerifyPasswordResetUseCase
import com.zalvinia.nexus.account.domain.usecase.VerifySignUpOtpUseCase
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each use case is a private property with the same name as the public method that calls it.
 * Inside those methods the call is written as name.invoke(...) because a bare name(...) resolves
 * to the member function itself and would recurse. checkEmailRegistered and getStoredAuthSession
 * have no same-named method, so they are called directly.
 */
class AuthViewModel(
    private val getStoredAuthSession: GetStoredAuthSessionUseCase,
    private val observeAuthSessionEvents: ObserveAuthSessionEventsUseCase,
    private val signIn: SignInUseCase,
    private val signInWithGoogle: SignInWithGoogleUseCase,
    private val signUpWithEmail: SignUpWithEmailUseCase,
    private val verifySignUpOtp: VerifySignUpOtpUseCase,
    private val resendSignUpOtp: ResendSignUpOtpUseCase,
    private val signOut: SignOutUseCase,
    private val checkEmailRegistered: CheckEmailRegisteredUseCase,
    private val requestPasswordReset: RequestPasswordResetUseCase,
    private val verifyPasswordReset: VerifyPasswordResetUseCase,
    private val confirmPasswordReset: ConfirmPasswordResetUseCase,
    private val requestAccountDeleteCode: RequestAccountDeleteCodeUseCase,
    private val deleteAccount: DeleteAccountUseCase,
) : ViewModel() {
    
    /**
     * Every action below sets isLoading and clears error before launching, then either
     * clears isLoading or replaces the state when the result arrives.
     */
    private val _state = MutableStateFlow(AuthState())
    /**
     * Read-only view for the UI; only this class writes through _state.
     */
    val state: StateFlow<AuthState> = _state.asStateFlow()
    
    init {
        // If no stored session is found, the state is left untouched, so isInitialized keeps
        // whatever AuthState defaults to until a session event or an action writes it.
        viewModelScope.launch {
            val session = getStoredAuthSession()
            if (session != null) {
                // Builds a fresh AuthState instead of copying, so whichever of these coroutines or
                // an action's result writes last decides the state.
                _state.update {
                    AuthState(
                        currentUser = session.currentUser,
                        isInitialized = true,
                    )
                }
            }
        }
        viewModelScope.launch {
            // CatnipsAuthTokenProvider is referenced directly, not injected, so this collector
            // listens to its shared event stream for as long as viewModelScope lives.
            CatnipsAuthTokenProvider.sessionInvalidatedEvents.collect {
                // 会话失效时重置为未登录状态。
                _state.update { AuthState() }
            }
        }
        viewModelScope.launch {
            // A null session still marks the state initialized, with currentUser null, unlike the
            // invalidation reset above, which goes back to AuthState defaults.
            observeAuthSessionEvents().collect { session ->
                _state.update {
                    AuthState(
                        currentUser = session?.currentUser,
                        isInitialized = true,
                    )
                }
            }
        }
    }
    
    fun signIn(email: String, password: String) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            // On success, isLoading and error are not set explicitly; they come from AuthState
            // defaults because the state is rebuilt.
            when (val result = signIn.invoke(email, password)) {
                is AppResult.Success -> {
                    _state.update {
                        AuthState(
                            currentUser = result.value,
                            isInitialized = true,
                        )
                    }
                }
                is AppResult.Failure -> {
                    // Failure copies the state, so any currentUser already present stays.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Tries sign-in first and only looks up registration when it fails. For example, a wrong
     * password for a registered address shows the sign-in error, while an unregistered address
     * shows no error and calls onEmailUnregistered. viewModelScope runs on the main dispatcher, so
     * callbacks run on the main thread.
     */
    fun signInFromEmailAuth(
        email: String,
        password: String,
        onEmailUnregistered: () -> Unit,
    ) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = signIn.invoke(email, password)) {
                is AppResult.Success -> {
                    _state.update {
                        AuthState(
                            currentUser = result.value,
                            isInitialized = true,
                        )
                    }
                }

                is AppResult.Failure -> {
                    // The lookup uses the same email, and both error branches below show the
                    // sign-in error, not the lookup's own error.
                    when (val registeredCheck = checkEmailRegistered(email)) {
                        is AppResult.Success -> {
                            if (registeredCheck.value.registered) {
                                _state.update {
                                    it.copy(
                                        isLoading = false,
                                        error = result.error.message,
                                    )
                                }
                            } else {
                                // The state is written before the callback, so the UI sees loading
                                // finished with no error when it reacts.
                                _state.update {
                                    it.copy(
                                        isLoading = false,
                                        error = null,
                                    )
                                }
                                onEmailUnregistered()
                            }
                        }

                        is AppResult.Failure -> {
                            // If the registration lookup itself fails, it falls back to showing
                            // the original sign-in failure.
                            _state.update {
                                it.copy(
                                    isLoading = false,
                                    error = result.error.message,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Success resets to AuthState(), the same state a session invalidation produces; failure
     * leaves currentUser in place.
     */
    fun signOut() {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = signOut.invoke()) {
                is AppResult.Success -> {
                    _state.update { AuthState() }
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    fun signInWithGoogle(idToken: String, rawNonce: String) {
        // Only a fixed message is logged here; the token and nonce are not written.
        Log.i("CatnipsAuth", "vm google signIn requested")
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = signInWithGoogle.invoke(idToken, rawNonce)) {
                is AppResult.Success -> {
                    // takeLast(6) logs at most the last six characters of the user id; a shorter
                    // id is logged whole.
                    Log.i("CatnipsAuth", "vm google signIn success userId=${result.value.id.takeLast(6)}")
                    _state.update {
                        AuthState(
                            currentUser = result.value,
                            isInitialized = true,
                        )
                    }
                }
                is AppResult.Failure -> {
                    // Failures go through Sentry's Logcat adapter at warning level, with the error
                    // message attached.
                    SentryLogcatAdapter.w("CatnipsAuth", "vm google signIn failure ${result.error.message}")
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Signs in with a token from GoogleCredentialSignIn, which asks for it without a nonce, so no
     * raw nonce goes with it.
     */
    fun signInFromGoogleIdToken(idToken: String) {
        signInWithGoogle(idToken = idToken, rawNonce = "")
    }
    
    /**
     * Success does not set currentUser; the account is only signed in once verifySignUpOtp
     * succeeds, so the caller moves on through onSuccess.
     */
    fun signUpWithEmail(email: String, password: String, displayName: String, onSuccess: () -> Unit) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = signUpWithEmail.invoke(email, password, displayName)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    /**
     * This step of sign-up produces a signed-in user, replacing the state the same way signIn
     * does.
     */
    fun verifySignUpOtp(email: String, otp: String) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = verifySignUpOtp.invoke(email, otp)) {
                is AppResult.Success -> {
                    _state.update {
                        AuthState(
                            currentUser = result.value,
                            isInitialized = true,
                        )
                    }
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    /**
     * There is no callback, so a successful resend shows only as isLoading false with a null
     * error.
     */
    fun resendSignUpOtp(email: String) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = resendSignUpOtp.invoke(email)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    /**
     * onSuccess defaults to a no-op, so callers that only watch state can omit it.
     */
    fun requestPasswordReset(email: String, onSuccess: () -> Unit = {}) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = requestPasswordReset.invoke(email)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks registration before asking for a code. An unregistered address, or a failed lookup,
     * calls onNeedsEmailInput with no error shown, and no reset is requested.
     */
    fun requestPasswordResetFromEmailAuth(
        email: String,
        onCodeSent: () -> Unit,
        onNeedsEmailInput: () -> Unit,
    ) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val emailCheckResult = checkEmailRegistered(email)) {
                is AppResult.Success -> {
                    if (!emailCheckResult.value.registered) {
                        _state.update { it.copy(isLoading = false, error = null) }
                        onNeedsEmailInput()
                        // return@launch ends only this coroutine; the reset request below is
                        // skipped.
                        return@launch
                    }
                }

                is AppResult.Failure -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onNeedsEmailInput()
                    return@launch
                }
            }

            // Reached only when the lookup succeeded and reported the email as registered.
            when (val result = requestPasswordReset.invoke(email)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onCodeSent()
                }

                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message,
                        )
                    }
                }
            }
        }
    }
    
    /**
     * The verify result is not kept in state; the caller must hold it and pass its ticket string
     * into confirmPasswordReset.
     */
    fun verifyPasswordReset(
        email: String,
        otp: String,
        onSuccess: (resetTicket: PasswordResetVerifyData) -> Unit,
    ) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = verifyPasswordReset.invoke(email, otp)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onSuccess(result.value)
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Success does not sign the user in; the state keeps its current user and only loading is
     * cleared.
     */
    fun confirmPasswordReset(
        resetTicket: String,
        newPassword: String,
        onSuccess: () -> Unit,
    ) {
        _state.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch {
            when (val result = confirmPasswordReset.invoke(resetTicket, newPassword)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message
                        )
                    }
                }
            }
        }
    }

    /**
     * onSuccess defaults to a no-op; the code sent is not stored here.
     */
    fun requestAccountDeleteCode(onSuccess: () -> Unit = {}) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = requestAccountDeleteCode.invoke()) {
                is AppResult.Success -> {
                    _state.update { it.copy(isLoading = false, error = null) }
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * All three inputs are optional and passed to the use case unchanged, so which ones are needed
     * is decided there, not here.
     */
    fun deleteAccount(
        verificationCode: String? = null,
        appleAuthorizationCode: String? = null,
        reason: String? = null,
        onSuccess: () -> Unit = {},
    ) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = deleteAccount.invoke(verificationCode, appleAuthorizationCode, reason)) {
                is AppResult.Success -> {
                    // The state is reset before onSuccess runs, so the callback already sees the
                    // signed-out AuthState.
                    _state.update { AuthState() }
                    onSuccess()
                }
                is AppResult.Failure -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message,
                        )
                    }
                }
            }
        }
    }
}
