/*
 * Maps a UserAsset to what the UI shows. previewImageUrl picks a thumbnail, isVideoAsset decides
 * between video and image, and toRichContentBlock combines both into a block.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType

// ===== Source display helpers =====

val UserAsset.previewImageUrl: String
    get() = videoMeta?.thumbnailUrl?.takeIf { it.isNotBlank() }
        ?: aiVideoMeta?.thumbnailUrl?.takeIf { it.isNotBlank() }
        ?: assetUrl

fun UserAsset.toRichContentBlock(): RichContentBlock =
    if (isVideoAsset()) {
        // The poster is passed only when it differs from assetUrl. With no non-blank thumbnail,
        // previewImageUrl equals assetUrl, so null is passed. Alpha layout prefers videoMeta over
        // aiVideoMeta.
        RichContentBlock.Video(
            assetUrl,
            assetId,
            previewImageUrl.takeIf { it != assetUrl },
            alphaLayout = videoMeta?.alphaLayout ?: aiVideoMeta?.alphaLayout,
        )
    } else {
        // Every asset that isVideoAsset rejects becomes an image block.
        RichContentBlock.Image(assetUrl, assetId)
    }

/**
 * Any video metadata marks the asset as video even when its type says otherwise.
 */
fun UserAsset.isVideoAsset(): Boolean =
    assetType == UserAssetType.Video ||
        assetType == UserAssetType.AiVideo ||
        assetType == UserAssetType.CommentVideo ||
        videoMeta != null ||
        aiVideoMeta != null
