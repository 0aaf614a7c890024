/*
 * Describes a sound asset whose id, URL, MIME type and Long file size are required, while type,
 * duration, title and thumbnail may be null.
 */
package com.zalvinia.nexus.game.domain.model

data class SoundAsset(
    val assetId: String,
    val assetType: String?,
    val assetUrl: String,
    val mimeType: String,
    val fileSize: Long,
    val duration: Double?,
    val title: String?,
    val thumbnailUrl: String?,
)
