/*
 * Renders the app language settings row; it only reads the current language and sets the dialog
 * flag, so opening the dialog is left to whatever owns these two states.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings

private class AppLanguageRowContent(
    private val context: Context,
    private val currentLanguage: MutableState<String>,
    private val showLanguageDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(
            title = AppStrings.Developer.appLanguage[context],
            subtitle = currentLanguage.value,
            onClick = { showLanguageDialog.value = true },
        )
    }
}
