/*
 * Defines the three profile asset tabs, each pairing a title string resource with the asset type
 * that tab shows.
 */
package com.zalvinia.nexus

import android.content.Context
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.localization.R

enum class ProfileAssetsTab(
    private val titleRes: Int,
    val assetType: UserAssetType,
) {
    Images(
        titleRes = R.string.profile_images,
        assetType = UserAssetType.AiImage,
    ),
    Memes(
        titleRes = R.string.profile_memes,
        assetType = UserAssetType.Meme,
    ),
    Videos(
        titleRes = R.string.profile_videos,
        assetType = UserAssetType.AiVideo,
    ),
    ;

    /**
     * Looks the title up through the given context, so the text follows that context's resources
     * and locale.
     */
    fun title(context: Context): String =
        context.getString(titleRes)
}
