/*
 * Shows the localized skip text for the e-mail sign-in route in the disabled text color and the
 * theme's medium body style; it has no click handling of its own.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * The label of the e-mail screen's skip button, styled like the skip button of the sign-in
 * sheet.
 */
@Composable
internal fun EmailAuthRouteSkipContent(context: Context) {
    Text(
        text = AppStrings.Account.skip.get(context),
        color = AppColors.textDisabled,
        style = MaterialTheme.typography.bodyMedium,
    )
}
