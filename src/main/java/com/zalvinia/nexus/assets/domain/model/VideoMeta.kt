package com.zalvinia.nexus.assets.domain.model

/**
 * 视频元信息。
 */
data class VideoMeta(
    val width: Int,
    val height: Int,
    val duration: Int,
    val thumbnailUrl: String,
    val title: String?,
    val subType: String?,
    val referenceAssetId: String?,
    val referenceAssetUrl: String?,
    val alphaLayout: String?,
)
