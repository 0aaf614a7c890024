/*
 * Draws the sign-out entry in a settings column as a row in the error colour, whose click sets the
 * shared MutableState<Boolean> to true.
 */
package com.zalvinia.nexus

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

internal class SettingsRouteSignOutRow(
    private val context: Context,
    private val showSignOutConfirmDelegate: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        val label = AppStrings.Profile.signOut.get(context)
        // Opens the sign-out confirmation dialog.
        val onClick = remember { { showSignOutConfirmDelegate.value = true } }
        SettingsRow(label, textColor = AppColors.semanticError, dimmed = false, onClick = onClick)
    }
}
