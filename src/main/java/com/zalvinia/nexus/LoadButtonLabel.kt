/*
 * Composable row content that shows only the localized load label, resolved through the given
 * context each time it recomposes.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalvinia.nexus.core.localization.AppStrings

private class LoadButtonLabel(
    private val context: Context,
) {
    @Composable
    fun RowScope.Content() {
        Text(AppStrings.TestWebView.load[context])
    }
}
