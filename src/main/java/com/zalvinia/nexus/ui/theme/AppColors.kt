/*
 * A single object holds the app's fixed palette as Compose colors, in brand, background, text and
 * stroke, and semantic groups, followed by camelCase aliases of the same values. Each literal is
 * ARGB hex, so the top byte sets alpha and the rest sets RGB. Screens read these fields directly,
 * and CatnipsTheme maps some of them onto Material roles.
 */
package com.zalvinia.nexus.ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    // Brand colors.
    val BrandPrimary = Color(0xFFC6FF2E)
    val BrandPressed = Color(0xFFA9E522)
    val BrandSoft = Color(0xFFF4FFE0)
    val BrandDeep = Color(0xFF93CF0B)
    /**
     * Same RGB as BrandPrimary, but alpha 0x66 instead of 0xFF, so the surface behind it shows
     * through.
     */
    val BrandDisabled = Color(0x66C6FF2E)

    // Background colors.
    val BackgroundPage = Color(0xFFFFFFFF)
    val BackgroundBase = Color(0xFFF6F7F9)
    val BackgroundBase2 = Color(0xFFEEF1F4)
    val BackgroundSubtle = Color(0xFFF3F4F6)
    val BackgroundSecondary = Color(0xFFDFE2E6)
    val BackgroundDark = Color(0xFF0F1115)

    // Text and stroke colors.
    val TextPrimary = Color(0xFF000000)
    /**
     * The text tiers are all black at falling alpha (0x99, 0x66, 0x33), so how they look depends
     * on the background under them.
     */
    val TextSecondary = Color(0x99000000)
    val TextTertiary = Color(0x66000000)
    val TextDisabled = Color(0x33000000)
    /**
     * Strokes and the overlay are also black at low alpha, which lets them darken any background
     * instead of setting a fixed shade.
     */
    val StrokeSubtle = Color(0x1A000000)
    val StrokeWeak = Color(0x0F000000)
    val OverlayWeak = Color(0x0A000000)

    // Base and semantic colors.
    val White = Color(0xFFFFFFFF)
    val SemanticSuccess = Color(0xFF4AD66D)
    val SemanticWarning = Color(0xFFFFB020)
    val SemanticError = Color(0xFFEF4444)

    // camelCase names the screens use, aliases of the values above. Their getters get their own
    // JVM names, since getBrandPrimary and the like are already taken by the PascalCase values.
    @get:JvmName("getBrandPrimaryAlias") val brandPrimary = BrandPrimary
    @get:JvmName("getBrandPressedAlias") val brandPressed = BrandPressed
    @get:JvmName("getBrandSoftAlias") val brandSoft = BrandSoft
    @get:JvmName("getBrandDeepAlias") val brandDeep = BrandDeep
    @get:JvmName("getBackgroundPageAlias") val backgroundPage = BackgroundPage
    @get:JvmName("getBackgroundBaseAlias") val backgroundBase = BackgroundBase
    @get:JvmName("getBackgroundBase2Alias") val backgroundBase2 = BackgroundBase2
    @get:JvmName("getBackgroundSubtleAlias") val backgroundSubtle = BackgroundSubtle
    @get:JvmName("getBackgroundSecondaryAlias") val backgroundSecondary = BackgroundSecondary
    @get:JvmName("getBackgroundDarkAlias") val backgroundDark = BackgroundDark
    @get:JvmName("getTextPrimaryAlias") val textPrimary = TextPrimary
    @get:JvmName("getTextSecondaryAlias") val textSecondary = TextSecondary
    @get:JvmName("getTextTertiaryAlias") val textTertiary = TextTertiary
    @get:JvmName("getTextDisabledAlias") val textDisabled = TextDisabled
    @get:JvmName("getStrokeSubtleAlias") val strokeSubtle = StrokeSubtle
    @get:JvmName("getStrokeWeakAlias") val strokeWeak = StrokeWeak
    @get:JvmName("getOverlayWeakAlias") val overlayWeak = OverlayWeak
    @get:JvmName("getWhiteAlias") val white = White
    @get:JvmName("getSemanticErrorAlias") val semanticError = SemanticError
    /**
     * No JvmName is needed here, since the getter getDestructive clashes with no other getter.
     */
    val destructive = SemanticError
}
