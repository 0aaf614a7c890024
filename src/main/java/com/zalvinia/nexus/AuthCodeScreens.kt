/*
 * Compose screens for flows driven by a code sent by email: one screen collects an email for a
 * password reset, and three collect a six-digit code for sign-up, password reset and account
 * deletion. Each screen keeps only its typed input and a resend countdown; loading and error state
 * come from the caller, and submit, resend, back and close go out through callbacks. The code
 * screens share OtpCodeField, which cleans input to at most six digits and draws it as cells. The
 * countdown starts at 60 and drops by one per second through a LaunchedEffect keyed on its own
 * value, and clicking resend puts it back to 60.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * Email step of the password reset: the caller gets the trimmed email through onSubmit and feeds
 * back isLoading and error.
 */
@Composable
internal fun ForgotPasswordEmailRoute(
    onClose: () -> Unit,
    onSubmit: (String) -> Unit,
    prefillEmail: String,
    isLoading: Boolean,
    error: String?,
    modifier: Modifier = Modifier
) {
    // Keyed on prefillEmail, so a new prefill from the caller replaces whatever was typed, while
    // the same prefill keeps the user's edits across recompositions.
    var email by remember(prefillEmail) { mutableStateOf(prefillEmail) }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val canSubmit = email.trim().length >= 5 && email.contains("@") && !isLoading

    // imePadding shrinks this Box when the keyboard opens, so the button aligned to the bottom
    // stays above it.
    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding()
    ) {
        // Box stacks its children rather than placing them in sequence, so the 62.dp top padding
        // on the column below keeps the content out from under this bar.
        CatnipNavBar(
            modifier = Modifier.align(Alignment.TopStart),
            title = AppStrings.Account.resetYourPassword.get(context),
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 62.dp)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Text(
                text = AppStrings.Account.enterEmailForResetCode.get(context),
                color = AppColors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )

            // The field draws no outline of its own; the rounded background comes from the
            // modifier and the placeholder from decorationBox.
            BasicTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth().height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(AppColors.backgroundSubtle),
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = AppColors.textPrimary
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (canSubmit) {
                            // Clearing focus drops the keyboard before the caller reacts to the
                            // submit.
                            focusManager.clearFocus()
                            onSubmit(email.trim())
                        }
                    }
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 20.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The hint shows only while the field is empty, and it is drawn before
                        // innerTextField so the typed text sits on top of the same spot.
                        if (email.isEmpty()) {
                            Text(
                                text = AppStrings.Account.emailExample.get(context),
                                color = AppColors.textSecondary.copy(alpha = 0.55f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        innerTextField()
                    }
                }
            )

            // The error text comes from the caller and stays until the caller passes null.
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // onClick does not check canSubmit itself; enabled = canSubmit is what blocks taps on
        // short input or while loading.
        AppButton(
            onClick = {
                focusManager.clearFocus()
                onSubmit(email.trim())
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 24.dp, vertical = 16.dp),
            text = AppStrings.Account.sendCode.get(context),
            variant = AppButtonVariant.Primary,
            size = AppButtonSize.L,
            enabled = canSubmit,
            loading = isLoading,
            fillWidth = true
        )
    }
}

/**
 * Sign-up verification: shows a masked copy of the email, submits six digits through onSubmit, and
 * goes back rather than closing.
 */
@Composable
internal fun SignUpVerificationCodeRoute(
    email: String,
    onBack: () -> Unit,
    onSubmit: (String) -> Unit,
    onResend: () -> Unit,
    isLoading: Boolean,
    error: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The typed code is never cleared here, so after a failed submit it stays in the cells until
    // the user edits it.
    var code by remember { mutableStateOf("") }
    // Seconds left before resend is allowed; this also acts as the key that drives the countdown
    // effect below.
    var resendCountdown by remember { mutableStateOf(60) }
    // OtpCodeField passes only digits, so length 6 means a full code.
    val canSubmit = code.length == 6 && !isLoading

    // Each decrement changes the key, which cancels this effect and starts a new one that waits a
    // second and decrements again. From 60 this chain reaches 0 after about sixty seconds; at 0
    // the effect does nothing and the chain stops until resend sets the value back to 60.
    LaunchedEffect(resendCountdown) {
        if (resendCountdown > 0) {
            delay(1000)
            resendCountdown -= 1
        }
    }

    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding()
    ) {
        CatnipNavBar(
            modifier = Modifier.align(Alignment.TopStart),
            title = AppStrings.Account.enter6DigitCode.get(context),
            onBack = onBack
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 62.dp)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = AppStrings.Account.codeSentToEmail.get(context, maskEmail(email)),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The check uses it rather than canSubmit because the new code is not reflected in
            // canSubmit until the next recomposition. Any change that leaves six digits calls
            // onSubmit while not loading, including a seventh keystroke that the filter cuts back
            // to the same six.
            OtpCodeField(
                code = code,
                onCodeChange = {
                    code = it
                    // Submit automatically once all six digits are entered
                    if (it.length == 6 && !isLoading) onSubmit(it)
                },
                onDone = { if (canSubmit) onSubmit(code) }
            )

            // While counting, the label shows the remaining seconds; once the count reaches 0 it
            // switches to the plain resend prompt.
            val resendText = if (resendCountdown > 0) {
                AppStrings.Account.resendCodeIn.get(context, resendCountdown)
            } else {
                AppStrings.Account.resendCode.get(context)
            }
            // The link is clickable only after the countdown ends and while not loading. The click
            // sets the countdown to 60 before calling onResend, which restarts the timer whether
            // or not the resend succeeds.
            Text(
                text = resendText,
                modifier = Modifier.clickable(
                    enabled = !isLoading && resendCountdown <= 0,
                    onClick = {
                        resendCountdown = 60
                        onResend()
                    }
                ),
                color = AppColors.textSecondary,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Error and button sit at the bottom, so imePadding keeps both above the keyboard.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // As on the email screen, enabled = canSubmit is the only guard for this onClick.
            AppButton(
                onClick = { onSubmit(code) },
                text = AppStrings.Account.verifyAndSignUp.get(context),
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.L,
                enabled = canSubmit,
                loading = isLoading,
                fillWidth = true
            )
        }
    }
}

/**
 * Code step of the password reset: it has the same input, auto-submit and countdown rules as the
 * sign-up screen, but it shows no email and closes instead of going back.
 */
@Composable
internal fun ForgotPasswordCodeRoute(
    onClose: () -> Unit,
    onSubmit: (String) -> Unit,
    onResend: () -> Unit,
    isLoading: Boolean,
    error: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var code by remember { mutableStateOf("") }
    var resendCountdown by remember { mutableStateOf(60) }
    val canSubmit = code.length == 6 && !isLoading

    // Same self-restarting one-second countdown as on the sign-up screen, keyed on the remaining
    // seconds.
    LaunchedEffect(resendCountdown) {
        if (resendCountdown > 0) {
            delay(1_000L)
            resendCountdown -= 1
        }
    }

    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding()
    ) {
        CatnipNavBar(
            modifier = Modifier.align(Alignment.TopStart),
            title = AppStrings.Account.weSentYouCode.get(context),
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 62.dp)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = AppStrings.Account.checkEmailForCode.get(context),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // As on the sign-up screen, a sixth digit submits right away unless isLoading is set.
            OtpCodeField(
                code = code,
                onCodeChange = {
                    code = it
                    // Submit automatically once all six digits are entered
                    if (it.length == 6 && !isLoading) onSubmit(it)
                },
                onDone = { if (canSubmit) onSubmit(code) }
            )

            val resendText = if (resendCountdown > 0) {
                AppStrings.Account.resendCodeIn.get(context, resendCountdown)
            } else {
                AppStrings.Account.resendCode.get(context)
            }
            // Resend follows the same rule: enabled only at 0 and when not loading, and the
            // countdown goes back to 60 before onResend runs.
            Text(
                text = resendText,
                modifier = Modifier.clickable(
                    enabled = !isLoading && resendCountdown <= 0,
                    onClick = {
                        resendCountdown = 60
                        onResend()
                    }
                ),
                color = AppColors.textSecondary,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            AppButton(
                onClick = { onSubmit(code) },
                text = AppStrings.Account.next.get(context),
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.L,
                enabled = canSubmit,
                loading = isLoading,
                fillWidth = true
            )
        }
    }
}

/**
 * Code step of account deletion: it shows the email unmasked, never submits on its own, and
 * confirms with a button in the error color.
 */
@Composable
internal fun DeleteAccountCodeRoute(
    email: String,
    onClose: () -> Unit,
    onSubmit: (String) -> Unit,
    onResend: () -> Unit,
    isLoading: Boolean,
    error: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var code by remember { mutableStateOf("") }
    var resendCountdown by remember { mutableStateOf(60) }
    val canSubmit = code.length == 6 && !isLoading

    LaunchedEffect(resendCountdown) {
        if (resendCountdown > 0) {
            delay(1_000L)
            resendCountdown -= 1
        }
    }

    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding()
    ) {
        CatnipNavBar(
            modifier = Modifier.align(Alignment.TopStart),
            title = AppStrings.Account.deleteYourAccount.get(context),
            onClose = onClose
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 62.dp)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = AppStrings.Account.enterCodeSentToEmail.get(context, email),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Unlike the other two code screens, a full code is only stored here; submitting takes
            // the button or the keyboard's Done action.
            OtpCodeField(
                code = code,
                onCodeChange = { code = it },
                onDone = { if (canSubmit) onSubmit(code) }
            )

            val resendText = if (resendCountdown > 0) {
                AppStrings.Account.resendCodeIn.get(context, resendCountdown)
            } else {
                AppStrings.Account.resendCode.get(context)
            }
            Text(
                text = resendText,
                modifier = Modifier.clickable(
                    enabled = !isLoading && resendCountdown <= 0,
                    onClick = {
                        resendCountdown = 60
                        onResend()
                    }
                ),
                color = AppColors.textSecondary,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // canSubmit is false while loading, so this button is disabled during a request, and
            // the disabled colors keep it visible at 40% alpha.
            Button(
                onClick = { onSubmit(code) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = canSubmit,
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppColors.semanticError,
                    contentColor = AppColors.white,
                    disabledContainerColor = AppColors.semanticError.copy(alpha = 0.4f),
                    disabledContentColor = AppColors.white
                )
            ) {
                // While loading, BlackLoaderCircle replaces the label inside the same button.
                if (isLoading) {
                    BlackLoaderCircle()
                } else {
                    Text(
                        text = AppStrings.Account.deleteAccount.get(context),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}

/**
 * Six-cell code input built on one hidden BasicTextField. The caller owns code, and the cells show
 * only the value passed back in, so text the filter drops never appears.
 */
@Composable
fun OtpCodeField(
    code: String,
    onCodeChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Focus is requested in an effect after the first composition, once the requester has been
    // attached through the focusRequester modifier, so the field takes input without a tap.
    val requester = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        requester.requestFocus()
    }

    // Alpha runs from 1 to 0 in 600 ms and then back again, so the cursor bar completes one blink
    // every 1.2 seconds.
    val transition = rememberInfiniteTransition(label = "otpCursor")
    val cursorAlpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "otpCursorAlpha"
    )

    BasicTextField(
        value = code,
        onValueChange = { raw ->
            val digits = raw.filter { it.isDigit() }.take(6)
            onCodeChange(digits)
        },
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(requester),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.Transparent),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = { onDone() }
        ),
        cursorBrush = SolidColor(Color.Transparent),
        singleLine = true,
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Cells before code.length show a digit with a weak border, and the cell at
                // code.length gets the brand border and the blinking bar. For code "12", cells 0
                // and 1 show digits, cell 2 shows the bar, and cells 3 to 5 have no border. With
                // six digits no cell is current.
                repeat(6) { index ->
                    val hasChar = index < code.length
                    val isCurrent = index == code.length
                    Box(
                        modifier = Modifier
                            .size(width = 48.dp, height = 52.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(AppColors.backgroundSubtle)
                            .border(
                                width = if (isCurrent || hasChar) 1.5.dp else 0.dp,
                                color = when {
                                    // isCurrent is checked first, although the two flags never
                                    // hold for the same cell at once.
                                    isCurrent -> AppColors.brandPrimary
                                    hasChar -> AppColors.strokeWeak
                                    else -> Color.Transparent
                                },
                                shape = RoundedCornerShape(16.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        if (hasChar) {
                            Text(
                                text = code[index].toString(),
                                color = AppColors.textPrimary,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleMedium
                            )
                        } else if (isCurrent) {
                            // Thin bar standing in for the hidden text cursor, faded by
                            // cursorAlpha.
                            Box(
                                modifier = Modifier
                                    .size(width = 2.dp, height = 22.dp)
                                    .background(AppColors.brandDeep.copy(alpha = cursorAlpha))
                            )
                        }
                    }
                }
            }
            // The real text field stays invisible; the cells above render its content
            Box(
                modifier = Modifier.size(0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // innerTextField still has to be composed for the field to receive keyboard input;
                // the zero-size Box keeps it from taking space or showing.
                innerTextField()
            }
        }
    )
}

fun maskEmail(email: String): String {
    val parts = email.split("@", limit = 2)
    // An empty local part, as in "@x.com", has no first character, so the input comes back
    // unchanged.
    val first = parts.firstOrNull()?.firstOrNull() ?: return email
    // Without an '@' there is no second part, so "abc" comes back unchanged; "abc@" has an empty
    // domain and gives "a****@".
    val domain = parts.getOrNull(1) ?: return email
    return "$first****@$domain"
}
