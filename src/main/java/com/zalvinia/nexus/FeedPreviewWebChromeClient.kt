/*
 * Forwards WebView permission requests and their cancellations to the two callbacks given at
 * construction, and replaces the default video poster with one bitmap shared by every instance.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

open class FeedPreviewWebChromeClient(
    private val onWebPermissionRequest: (PermissionRequest) -> Unit,
    private val onWebPermissionRequestCanceled: (PermissionRequest) -> Unit,
) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        onWebPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        onWebPermissionRequestCanceled(request)
    }

    @Suppress("DEPRECATION")
    override fun getDefaultVideoPoster(): Bitmap = transparentVideoPoster

    private companion object {
        // Shared 1x1 transparent bitmap used as the video poster.
        private val transparentVideoPoster by lazy {
            // A freshly created ARGB_8888 bitmap has all pixels zero, which is fully transparent,
            // so the poster shows nothing.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
    }
}
