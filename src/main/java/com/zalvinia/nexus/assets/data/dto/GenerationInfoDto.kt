/*
 * Holds an optional prompt and reference assets read from JSON; missing keys become null.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenerationInfoDto(
    val prompt: String? = null,
    @SerialName("reference_assets") val referenceAssets: List<GenerationRefAssetDto>? = null,
)
