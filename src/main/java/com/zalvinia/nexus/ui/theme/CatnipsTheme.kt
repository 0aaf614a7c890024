/*
 * Wraps content in a Material 3 theme built from a light color scheme of AppColors and from
 * CatnipsTypography. Any role not set below keeps the lightColorScheme default.
 */
package com.zalvinia.nexus.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Background and surface share BackgroundPage, so Material surfaces blend into the page.
 */
private val CatnipsColorScheme = lightColorScheme(
    primary = AppColors.BrandPrimary,
    onPrimary = AppColors.TextPrimary,
    secondary = AppColors.BrandDeep,
    background = AppColors.BackgroundPage,
    onBackground = AppColors.TextPrimary,
    surface = AppColors.BackgroundPage,
    onSurface = AppColors.TextPrimary,
    error = AppColors.SemanticError
)

@Composable
fun CatnipsTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = CatnipsColorScheme,
        typography = CatnipsTypography,
        content = content
    )
}
