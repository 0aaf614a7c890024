/*
 * Describes a produced asset, flagged as video or not; subType and duration default to null when
 * omitted.
 */
package com.zalvinia.nexus.game.domain.model

data class GeneratedAsset(
    val assetId: String,
    val assetUrl: String,
    val thumbnailUrl: String?,
    val isVideo: Boolean,
    val subType: String? = null,
    val duration: Int? = null
)
