/*
 * Builds the app's Material 3 type scale from the library defaults and changes only the font
 * family. Display, headline and title styles get the Rubik family, while body and label styles get
 * the Inter family. Each family loads just two font files, so every style keeps Material's size
 * and weight and is drawn from whichever of those files the font system picks for that weight.
 */
package com.zalvinia.nexus.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.zalvinia.nexus.core.ui.R

/** Text family for body and label text. */
val interFamily: FontFamily = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
)

/** Display family for headings and titles. */
private val rubikFamily: FontFamily = FontFamily(
    Font(R.font.rubik_medium, FontWeight.Medium),
    Font(R.font.rubik_semibold, FontWeight.SemiBold),
)

/**
 * An untouched default Typography, used only as the source of every style below.
 */
private val DefaultTypography = Typography()

/**
 * Keeps the style's size, weight, line height and spacing and replaces only its family.
 */
private fun TextStyle.with(family: FontFamily): TextStyle = copy(fontFamily = family)

/**
 * Material's default sizes and weights; headings and titles in Rubik, body and labels in Inter.
 */
val CatnipsTypography: Typography = DefaultTypography.copy(
    displayLarge = DefaultTypography.displayLarge.with(rubikFamily),
    displayMedium = DefaultTypography.displayMedium.with(rubikFamily),
    displaySmall = DefaultTypography.displaySmall.with(rubikFamily),
    headlineLarge = DefaultTypography.headlineLarge.with(rubikFamily),
    headlineMedium = DefaultTypography.headlineMedium.with(rubikFamily),
    headlineSmall = DefaultTypography.headlineSmall.with(rubikFamily),
    titleLarge = DefaultTypography.titleLarge.with(rubikFamily),
    titleMedium = DefaultTypography.titleMedium.with(rubikFamily),
    titleSmall = DefaultTypography.titleSmall.with(rubikFamily),
    bodyLarge = DefaultTypography.bodyLarge.with(interFamily),
    bodyMedium = DefaultTypography.bodyMedium.with(interFamily),
    bodySmall = DefaultTypography.bodySmall.with(interFamily),
    labelLarge = DefaultTypography.labelLarge.with(interFamily),
    labelMedium = DefaultTypography.labelMedium.with(interFamily),
    labelSmall = DefaultTypography.labelSmall.with(interFamily),
)
