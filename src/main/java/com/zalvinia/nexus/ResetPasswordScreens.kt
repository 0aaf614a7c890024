/*
 * Renders a password-reset screen where the user types a new password twice and submits it.
 * PasswordResetField draws one labeled, single-line, pill-shaped input with a placeholder.
 * ResetPasswordNewPasswordRoute keeps both typed strings in local state and derives a canSubmit
 * flag from them. That flag gates both the keyboard Done action on the second field and the bottom
 * button. Loading state and the error text come from the caller, only the first password string is
 * handed back through onSubmit, and the top-left close icon calls onClose.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Stateless: the caller owns value and must write it back from onValueChange, or the field keeps
 * showing the old text.
 */
@Composable
fun PasswordResetField(
    label: String,
    value: String,
    placeholder: String,
    imeAction: ImeAction,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onDone: () -> Unit = {},
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Typed text takes textPrimary, while the placeholder below uses a faded textSecondary, so
        // the two stay visually distinct.
        val textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary)
        // The 24dp corner radius is half the fixed 48dp height, which gives fully rounded ends.
        // clip comes before background so the fill follows that shape.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AppColors.backgroundSubtle),
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = imeAction),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            singleLine = true,
            decorationBox = { inner ->
                Box(Modifier.fillMaxSize().padding(horizontal = 20.dp), contentAlignment = Alignment.CenterStart) {
                    // The placeholder appears only while value is empty and sits in the same Box
                    // as inner(), so the cursor overlays it at the start.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppColors.textSecondary.copy(alpha = 0.55f),
                        )
                    }
                    inner()
                }
            },
        )
    }
}

@Composable
fun ResetPasswordNewPasswordRoute(
    onClose: () -> Unit,
    onSubmit: (password: String) -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // remember keeps the typed text across recompositions but not across configuration changes,
    // because this is not rememberSaveable.
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // The password needs at least 6 chars, an exact match and no request in flight.
    // "abc123"/"abc123" gives true, "abc12" fails on length 5, and a valid pair still gives false
    // while isLoading is true.
    val canSubmit = password.length >= 6 && password == confirmPassword && !isLoading

    // imePadding shrinks this Box when the keyboard opens, so the bottom-aligned button column
    // moves up above it.
    Box(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The 32dp tap area is larger than the 24dp icon drawn inside it.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 6.dp)
                .size(32.dp)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(TabIconType.XMark, modifier = Modifier.size(24.dp))
        }

        // The 54dp top padding clears the close button, which ends at 6 + 32 = 38dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 54.dp)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                AppStrings.Account.passwordMinLength.get(ctx),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            PasswordResetField(
                label = AppStrings.Account.enterNewPassword.get(ctx),
                value = password,
                placeholder = AppStrings.Account.emailExample.get(ctx),
                imeAction = ImeAction.Next,
                onValueChange = { v -> password = v },
            )
            PasswordResetField(
                label = AppStrings.Account.confirmPassword.get(ctx),
                value = confirmPassword,
                placeholder = AppStrings.Account.password.get(ctx),
                imeAction = ImeAction.Done,
                onValueChange = { v -> confirmPassword = v },
                onDone = { if (canSubmit) onSubmit(password) },
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null message hides the row, while an empty string still adds an empty Text and its
            // 24dp spacing.
            if (errorMessage != null) {
                Text(
                    errorMessage,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.semanticError,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            // onClick does not recheck canSubmit. Gating here depends on the enabled = canSubmit
            // value passed to AppButton.
            AppButton(
                onClick = { onSubmit(password) },
                text = AppStrings.Account.changePassword.get(ctx),
                variant = AppButtonVariant.Primary,
                size = AppButtonSize.L,
                enabled = canSubmit,
                loading = isLoading,
                fillWidth = true,
            )
        }
    }
}
