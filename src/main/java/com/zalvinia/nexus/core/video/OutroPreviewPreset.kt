/*
 * A named preview crop size; construction fails unless both dimensions are positive.
 */
package com.zalvinia.nexus.core.video

data class OutroPreviewPreset(
    val name: String,
    val cropWidth: Double,
    val cropHeight: Double,
) {
    init {
        require(cropWidth > 0.0 && cropHeight > 0.0) { "Preset crop size must be positive" }
    }
}
