/*
 * Pairs the handlers for a WebView permission request and for its cancellation.
 */
package com.zalvinia.nexus

import android.webkit.PermissionRequest

data class FeedWebPermissionCallbacks(
    val onPermissionRequest: (PermissionRequest) -> Unit,
    val onPermissionRequestCanceled: (PermissionRequest) -> Unit
)
