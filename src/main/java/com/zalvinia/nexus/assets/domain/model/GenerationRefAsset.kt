/*
 * A referenced asset whose id and URL are required and whose type and MIME type are optional.
 */
package com.zalvinia.nexus.assets.domain.model

data class GenerationRefAsset(
    val assetId: String,
    val assetType: String?,
    val assetUrl: String,
    val mimeType: String?
)
