/*
 * Shows a centred account setup screen with a title, a subtitle and one action button. Every label
 * comes from an AppStrings entry that is resolved with the current Android context.
 */
package com.zalvinia.nexus.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.AppButton
import com.zalvinia.nexus.ui.theme.AppColors

@Composable
fun AccountBootstrapRoute(
    modifier: Modifier = Modifier
) {
    // The context is read during composition so that each AppStrings entry below can resolve its
    // text through it.
    val context = LocalContext.current

    // The caller's modifier is applied first, and the fill and the 24dp padding are added after
    // it. The children are centred on both axes inside that inset.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = AppStrings.Account.bootstrapTitle.get(context),
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.headlineMedium
        )
        // This Text has its own padding: 8dp above it, and 24dp below it before the button.
        Text(
            text = AppStrings.Account.bootstrapSubtitle.get(context),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp)
        )
        AppButton(
            text = AppStrings.Account.bootstrapAction.get(context),
            onClick = {}
        )
    }
}
