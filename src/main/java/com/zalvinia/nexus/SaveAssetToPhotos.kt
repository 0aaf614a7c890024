/*
 * Saves an asset's URL to the device gallery through the video or image saver, then reports
 * success or failure in a short toast.
 */
package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings

/** Salva imagem ou vídeo na Galeria do dispositivo. */
internal suspend fun saveAssetToPhotos(asset: UserAsset, context: Context) {
    val ok = if (asset.isVideoAsset()) {
        PhotoSaver.saveVideo(context, asset.assetUrl)
    } else {
        PhotoSaver.saveImage(context, asset.assetUrl)
    }
    // A false return from either saver selects the failure text.
    val text = if (ok) AppStrings.PhotoPicker.savedToPhotos.get(context) else AppStrings.PhotoPicker.downloadOrSaveFailed.get(context)
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
