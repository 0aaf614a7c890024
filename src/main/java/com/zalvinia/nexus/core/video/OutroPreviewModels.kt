package com.zalvinia.nexus.core.video

fun OutroPreviewPreset.fitInto(availableWidth: Double, availableHeight: Double): PreviewStageSize {
    require(availableWidth > 0.0 && availableHeight > 0.0) { "Available size must be positive" }
    // Shrink to fit the available area, never enlarge beyond the preset size.
    val scale = minOf(availableWidth / cropWidth, availableHeight / cropHeight, 1.0)
    return PreviewStageSize(cropWidth * scale, cropHeight * scale, scale)
}
