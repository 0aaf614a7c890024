/*
 * Uploads the picked image URIs one after another and reports each result through per-URI
 * callbacks, bracketed by uploading true and uploading false.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult

internal suspend fun uploadImageAssets(
    context: Context,
    uris: List<Uri>,
    pendingType: MutableState<UserAssetType>,
    onUploadingChange: (Boolean) -> Unit,
    onUploaded: (UserAsset) -> Unit,
    onUploadedForUri: (Uri, UserAsset?) -> Unit,
    onUploadFailedForUri: (Uri) -> Unit,
    onError: (String) -> Unit,
) {
    onUploadingChange(true)
    // Any failure sets this flag, so only one summary error is sent after the loop instead of one
    // per URI. With an empty list, only the two uploading callbacks fire.
    var hadFailure = false
    // pendingType is read on every iteration, so a change to it while uploads run applies to the
    // URIs not yet uploaded.
    uris.forEach { uri ->
        when (val result = uploadAssetFromUri(context, uri, pendingType.value)) {
            is AppResult.Success -> {
                onUploaded(result.value)
                onUploadedForUri(uri, result.value)
            }

            is AppResult.Failure -> {
                onUploadFailedForUri(uri)
                hadFailure = true
            }
        }
    }
    onUploadingChange(false)
    if (hadFailure) {
        onError("Some uploads failed")
    }
}
