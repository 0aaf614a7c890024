/*
 * Describes one serializable reference asset, where only the id and URL are required.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class GenerationPromptRefAsset(
    val assetId: String,
    val assetType: String? = null,
    val assetUrl: String,
    val mimeType: String? = null
)
