/*
 * Holds the URL of the watermarked file that addWatermark returns.
 */
package com.zalvinia.nexus.assets.domain.model

data class WatermarkResponse(
    val watermarkedUrl: String,
)
