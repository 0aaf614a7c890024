/*
 * Renders an email sign-in or sign-up form whose state lives in local Compose state seeded from
 * the caller's initial values, and reports actions only through callbacks. EmailAuthRoute holds
 * the email, password, mode and visibility flags and works out whether submission is allowed. It
 * passes the trimmed email, the raw password and the current mode to onSubmit, from either the
 * keyboard Go action or the bottom button. EmailFieldSection is a stateless labeled field: the
 * caller owns its value and receives every edit and IME action back. Loading and the server-side
 * error come from the caller.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

import kotlinx.coroutines.delay

/**
 * Stacks four layers in one Box: a back control at the top start, a skip button at the top end, a
 * scrollable form and a footer pinned to the bottom. The form and footer overlap in the Box, so
 * the form's bottom padding is what keeps its content out from under the footer.
 */
@Composable
fun EmailAuthRoute(
    onBack: () -> Unit,
    onSkip: () -> Unit,
    onSubmit: (email: String, password: String, isSignUp: Boolean) -> Unit,
    onForgotPasswordRequested: (email: String) -> Unit,
    initialEmail: String,
    initialPassword: String,
    initialSignUp: Boolean,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
) {
    // Keying remember on the initial value resets the local copy whenever the caller passes a
    // different one. Between such changes, user edits stay local and are not written back to the
    // caller.
    var isSignUp by remember(initialSignUp) { mutableStateOf(initialSignUp) }
    var email by remember(initialEmail) { mutableStateOf(initialEmail) }
    var password by remember(initialPassword) { mutableStateOf(initialPassword) }
    // Not keyed, so the show or hide choice survives changes to the initial values and to the
    // mode.
    var isPasswordVisible by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    var showSkipButton by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val canSubmit = email.isNotBlank() && password.isNotBlank() && !isLoading
    // When localError is non-null it takes precedence over the caller's errorMessage, so clearing
    // it lets any caller error show again.
    val visibleError = localError ?: errorMessage

    // Reveal the skip button only after a short delay.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the 3000 ms wait runs once when the route enters composition, not
        // again on recomposition.
        delay(3000)
        showSkipButton = true
    }

    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        // A 32dp touch box placed 6dp from the top ends 38dp down, which clears the form's 44dp
        // top padding.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 6.dp)
                .size(32.dp)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(
                type = TabIconType.ChevronLeft,
                modifier = Modifier.size(24.dp),
            )
        }
        TextButton(
            onClick = onSkip,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 4.dp, end = 16.dp)
                .alpha(if (showSkipButton) 1f else 0f),
        ) {
            EmailAuthRouteSkipContent(context)
        }

        // Scrolling comes between the two paddings, so the top and bottom insets stay fixed and
        // the horizontal padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 44.dp, bottom = 118.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            EmailFieldSection(
                label = AppStrings.Account.email.get(context),
                value = email,
                onValueChange = { email = it },
                placeholder = AppStrings.Account.emailExample.get(context),
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            )
            // The forgot-password link appears only in sign-in mode. It passes the current,
            // untrimmed email, so the caller can prefill a reset request.
            EmailFieldSection(
                label = AppStrings.Account.password.get(context),
                value = password,
                onValueChange = { password = it },
                placeholder = AppStrings.Account.password.get(context),
                supportingText = if (isSignUp) null else AppStrings.Account.forgotPassword.get(context),
                supportingTextClick = { onForgotPasswordRequested(email) },
                visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Go,
                onImeAction = {
                    if (canSubmit) {
                        focusManager.clearFocus()
                        localError = null
                        // Only the email is trimmed; the password is sent exactly as typed.
                        onSubmit(email.trim(), password, isSignUp)
                    }
                },
                trailingContent = {
                    CatnipIcon(
                        type = if (isPasswordVisible) TabIconType.EyeOn else TabIconType.EyeClosed,
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .clickable { isPasswordVisible = !isPasswordVisible }
                            .padding(8.dp),
                        tint = AppColors.textSecondary,
                    )
                },
            )
            // Placed inside the scrolling column so a long message scrolls with the fields instead
            // of overlapping the footer.
            if (visibleError != null) {
                Text(
                    text = visibleError,
                    color = AppColors.semanticError,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // In sign-in mode this reads as the don't-have-an-account text followed by an
            // underlined sign-up label; in sign-up mode it reads as the already-have-an-account
            // text followed by an underlined sign-in label.
            val footerText = buildAnnotatedString {
                append(if (isSignUp) AppStrings.Account.alreadyHaveAccount.get(context) else AppStrings.Account.dontHaveAccount.get(context))
                withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                    append(if (isSignUp) AppStrings.Account.signIn.get(context) else AppStrings.Account.signUp.get(context))
                }
            }
            // Passing this source with a null indication makes the whole footer line clickable
            // without a ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Text(
                text = footerText,
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) {
                        isSignUp = !isSignUp
                        // Switching mode clears only the local error; a non-null errorMessage from
                        // the caller stays visible until the caller changes it.
                        localError = null
                    },
            )
            // The label follows the current mode, and the button is disabled whenever canSubmit is
            // false, including while loading.
            AppButton(
                text = (if (isSignUp) AppStrings.Account.signUp else AppStrings.Account.signIn).get(context),
                onClick = {
                    focusManager.clearFocus()
                    localError = null
                    onSubmit(email.trim(), password, isSignUp)
                },
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.L,
                enabled = canSubmit,
                loading = isLoading,
                fillWidth = true,
            )
        }
    }
}

/**
 * Draws a 44dp header row, holding the label and an optional underlined link, above a 48dp
 * pill-shaped single-line input. It keeps no state of its own.
 */
@Composable
fun EmailFieldSection(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
    supportingTextClick: () -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onImeAction: () -> Unit = {},
    trailingContent: (@Composable () -> Unit)? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
            )
            if (supportingText != null) {
                Text(
                    text = supportingText,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable(onClick = supportingTextClick),
                )
            }
        }
        // A 24dp corner radius on a 48dp-high field is half its height, which gives fully rounded
        // ends.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction,
            ),
            keyboardActions = KeyboardActions(
                onDone = { onImeAction() },
                onGo = { onImeAction() },
            ),
            singleLine = true,
            visualTransformation = visualTransformation,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AppColors.backgroundSubtle),
            decorationBox = { innerTextField ->
                val showPlaceholder = value.isEmpty()
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder is drawn in the same Box before the input row, so the typed
                    // text sits over the spot it occupied and the placeholder disappears as soon
                    // as the value is non-empty.
                    if (showPlaceholder) {
                        Text(
                            text = placeholder,
                            color = AppColors.textTertiary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weight 1 gives the input all the width left after the trailing content,
                        // which takes only the space it needs.
                        Box(modifier = Modifier.weight(1f)) {
                            innerTextField()
                        }
                        if (trailingContent != null) {
                            Box(modifier = Modifier.padding(start = 8.dp)) {
                                trailingContent()
                            }
                        }
                    }
                }
            },
        )
    }
}
