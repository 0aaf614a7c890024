/*
 * Renders the settings row for the outro test with localized title and detail text; tapping it
 * only sets the shared open flag and leaves the preview to whatever observes that state.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.core.localization.AppStrings

internal class OutroPreviewRowContent(
    private val context: Context,
    private val outroPreviewOpen: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(
            title = AppStrings.Developer.testOutro[context],
            subtitle = AppStrings.Developer.testOutroDetail[context],
            onClick = { outroPreviewOpen.value = true },
        )
    }
}
