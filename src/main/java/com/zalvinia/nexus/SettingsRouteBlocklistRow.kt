/*
 * Draws the blocklist entry in a settings column as a row labelled with the localized blocklist
 * string, calling the supplied callback when tapped.
 */
package com.zalvinia.nexus

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.zalvinia.nexus.core.localization.AppStrings

internal class SettingsRouteBlocklistRow(
    private val context: Context,
    private val onBlocklistRequested: () -> Unit
) : Function3<ColumnScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int
    ) {
        // The label is resolved against the held context each time this runs.
        SettingsRow(AppStrings.Settings.blocklist.get(context), onClick = onBlocklistRequested)
    }
}
