package com.zalvinia.nexus.comments.domain.model

/** 用户资产 */
data class UserAsset(
    val assetId: String,
    val assetType: String,
    val assetUrl: String,
    val mimeType: String,
    val fileSize: Long,
    val isAnimated: Boolean = false,
    val coverWidth: Int? = null,
    val coverHeight: Int? = null
)
