/*
 * Renders the settings row for switching hosts, with the current host as its subtitle; tapping it
 * only raises the shared dialog flag.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings

private class SwitchHostRowContent(
    private val context: Context,
    private val currentHost: MutableState<String>,
    private val showSwitchHostDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(
            title = AppStrings.Developer.switchHost[context],
            subtitle = currentHost.value,
            onClick = { showSwitchHostDialog.value = true },
        )
    }
}
