/*
 * Holds one user asset: its id, type, URL, MIME type and size, plus optional per-kind metadata,
 * nested child assets and generation inputs.
 */
package com.zalvinia.nexus.assets.domain.model

data class UserAsset(
    val assetId: String,
    val assetType: UserAssetType,
    val assetUrl: String,
    val mimeType: String,
    val fileSize: Long,
    val videoMeta: VideoMeta?,
    val photoMeta: PhotoMeta?,
    val audioMeta: AudioMeta?,
    val aiImageMeta: AiImageMeta?,
    val aiVideoMeta: VideoMeta?,
    val assets: List<UserAsset>?,
    val generationPrompt: String? = null,
    val generationReferenceAssets: List<GenerationRefAsset> = emptyList(),
) {
    /**
     * True only when the id both starts and ends with "__", for example "__x__", and also for "__"
     * alone.
     */
    val isPlaceholder: Boolean
        get() = assetId.startsWith("__") && assetId.endsWith("__")
}
