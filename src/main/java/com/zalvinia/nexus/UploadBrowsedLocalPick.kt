/*
 * Uploads a locally picked photo. On success it replaces the editor's pending placeholder for that
 * URI with the uploaded asset's block; on failure it drops the placeholder.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult

private suspend fun uploadBrowsedLocalPick(
    context: Context,
    uri: Uri,
    editorState: RichTextEditorState,
) {
    when (val upload = uploadAssetFromUri(context, uri, UserAssetType.Photo)) {
                is AppResult.Success -> {
                    // Usage is reported only for a successful upload, before the placeholder is
                    // resolved.
                    AppRuntimeGraph.reportAssetUsage(listOf(upload.value.assetId))
                    editorState.resolvePending(uri, upload.value.toRichContentBlock())
                }
                is AppResult.Failure -> editorState.removePending(uri)
            }
}
