/*
 * Metadata for an AI image: dimensions may be null, and subType uses the AiImageSubType enum.
 */
package com.zalvinia.nexus.assets.domain.model

data class AiImageMeta(
    val width: Int?,
    val height: Int?,
    val subType: AiImageSubType,
    val title: String?,
    val referenceAssetId: String?,
    val referenceAssetUrl: String?,
    val isAnimated: Boolean
)
