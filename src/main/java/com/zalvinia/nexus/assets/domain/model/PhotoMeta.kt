/*
 * Photo metadata with required width and height; subType is a plain nullable String rather than an
 * enum.
 */
package com.zalvinia.nexus.assets.domain.model

data class PhotoMeta(
    val width: Int,
    val height: Int,
    val title: String?,
    val subType: String?,
    val referenceAssetId: String?,
    val referenceAssetUrl: String?,
    val isAnimated: Boolean
)
