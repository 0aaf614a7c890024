/*
 * Sizing for one button: height, paddings, font size, icon and spinner.
 */
package com.zalvinia.nexus

import androidx.compose.ui.unit.Dp

internal data class AppButtonMetrics(
    val height: Dp,
    val horizontalPadding: Dp,
    val iconOnlyPadding: Dp,
    val fontSize: Int,
    val iconSide: Dp,
    val spinnerSide: Dp
)
