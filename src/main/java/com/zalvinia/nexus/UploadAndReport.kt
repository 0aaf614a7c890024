/*
 * Uploads one Uri and reports the result through callbacks. The uploading flag is set to true
 * before the upload and back to false after either outcome.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings

internal suspend fun uploadAndReport(
    onUploadingChange: (Boolean) -> Unit,
    isVideo: Boolean,
    pendingType: MutableState<UserAssetType>,
    context: Context,
    uri: Uri,
    onUploaded: (UserAsset) -> Unit,
    onUploadedForUri: (Uri, UserAsset) -> Unit,
    onUploadFailedForUri: (Uri) -> Unit,
    onError: (String) -> Unit,
) {
    onUploadingChange(true)
    // A video capture always uploads as Video. Otherwise the type currently chosen in pendingType
    // is used.
    val type = if (isVideo) UserAssetType.Video else pendingType.value
    when (val result = uploadAssetFromUri(context, uri, type)) {
        is AppResult.Success -> {
            // On success both the general callback and the per-Uri callback are notified, in this
            // order.
            onUploaded(result.value)
            onUploadedForUri(uri, result.value)
        }
        is AppResult.Failure -> {
            onUploadFailedForUri(uri)
            // The failure's own message is preferred. The localized upload-failed text is used
            // only when that message is null.
            onError(result.error.message ?: AppStrings.PhotoPicker.uploadFailed.get(context))
        }
    }
    onUploadingChange(false)
}
