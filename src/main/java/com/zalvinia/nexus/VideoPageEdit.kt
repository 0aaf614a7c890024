/*
 * Holds one video's start and end values, mirror flag, optional crop and changed flag.
 */
package com.zalvinia.nexus

import androidx.compose.ui.geometry.Rect

internal data class VideoPageEdit(
    val start: Float,
    val end: Float,
    val mirror: Boolean,
    val crop: Rect?,
    val changed: Boolean,
)
