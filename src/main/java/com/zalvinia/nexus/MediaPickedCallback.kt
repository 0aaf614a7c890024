/*
 * Bundles the upload callbacks, the coroutine scope and the picker state into a function object
 * that takes a picked Uri and a video flag. Its type matches the onCaptured parameter of
 * CaptureAction, so it can be passed there. Every call forwards to onMediaPicked.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import kotlinx.coroutines.CoroutineScope

internal class MediaPickedCallback(
    private val onUploadingChange: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val isUploading: MutableState<Boolean>,
    private val onUploaded: (UserAsset) -> Unit,
    private val pendingType: MutableState<UserAssetType>,
    private val context: Context,
    private val onUploadFailedForUri: (Uri) -> Unit,
    private val onUploadedForUri: (Uri, UserAsset) -> Unit,
    private val onError: (String) -> Unit,
    private val onMakeItAlive: (List<UserAsset>) -> Unit,
) : (Uri?, Boolean) -> Unit {
    override fun invoke(uri: Uri?, isVideo: Boolean) {
        // The held values come first, followed by both arguments, including a Uri that may be
        // null; onMediaPicked decides what a null Uri means.
        onMediaPicked(onUploadingChange, scope, isUploading, onUploaded, pendingType, context, onUploadFailedForUri, onUploadedForUri, onError, onMakeItAlive, uri, isVideo)
    }
}
