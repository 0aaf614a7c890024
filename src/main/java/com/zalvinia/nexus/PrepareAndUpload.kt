/*
 * Turns a mixed list of gallery picks into user assets. Remote entries already carry an asset and
 * are kept as they are. Local entries are uploaded one after another, and failed uploads are
 * dropped. Whatever remains goes to onMakeItAlive in a single call.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult

internal suspend fun uploadGalleryEntries(
    entries: List<GalleryPickedEntry>,
    onUploadingChange: (Boolean) -> Unit,
    context: Context,
    pendingType: MutableState<UserAssetType>,
    onError: (String) -> Unit,
    onMakeItAlive: (List<UserAsset>) -> Unit,
) {
    onUploadingChange(true)
    val assets = buildList {
        for (entry in entries) {
            when (entry) {
                is GalleryPickedEntry.Remote -> add(entry.asset)
                is GalleryPickedEntry.Local -> {
                    // pendingType.value is read again for each local entry, so an upload uses the
                    // type that is current when its turn comes.
                    when (val result = uploadAssetFromUri(context, entry.uri, pendingType.value)) {
                        is AppResult.Success -> add(result.value)
                        is AppResult.Failure -> { /* skip failed */ }
                    }
                }
            }
        }
    }
    onUploadingChange(false)
    // The error is reported only when nothing is left. For example, two failed local uploads with
    // no remote entries report an error, while three entries with one success go ahead with that
    // single asset and report nothing.
    if (assets.isEmpty()) {
        onError("Some uploads failed")
    } else {
        onMakeItAlive(assets)
    }
}
