/*
 * Uploads several Uris in sequence and reports each success or failure for its Uri as it happens.
 * At the end it raises one generic error if any upload failed.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult

internal suspend fun uploadPickedUris(
    uris: List<Uri>,
    onUploadingChange: (Boolean) -> Unit,
    context: Context,
    pendingType: MutableState<UserAssetType>,
    onUploaded: (UserAsset) -> Unit,
    onUploadedForUri: (Uri, UserAsset) -> Unit,
    onUploadFailedForUri: (Uri) -> Unit,
    onError: (String) -> Unit,
) {
    onUploadingChange(true)
    // A failure does not stop the loop. For example, three Uris with one failure give two success
    // reports, one failure report and one final error.
    var anyFailed = false
    for (uri in uris) {
        // The type is read from pendingType on each iteration, and unlike uploadAndReport there is
        // no Video override.
        when (val result = uploadAssetFromUri(context, uri, pendingType.value)) {
            is AppResult.Success -> {
                onUploaded(result.value)
                onUploadedForUri(uri, result.value)
            }
            is AppResult.Failure -> {
                onUploadFailedForUri(uri)
                anyFailed = true
            }
        }
    }
    onUploadingChange(false)
    if (anyFailed) onError("Some uploads failed")
}
