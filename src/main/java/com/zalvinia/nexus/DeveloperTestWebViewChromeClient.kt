/*
 * Forwards page-load progress to a callback and records each browser console message in a shared
 * log list, while permission requests go to the base client's handlers.
 */
package com.zalvinia.nexus

import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeveloperTestWebViewChromeClient(
    private val setProgress: (Int) -> Unit,
    private val logs: SnapshotStateList<String>,
    onPermissionRequest: (PermissionRequest) -> Unit,
    onPermissionRequestCanceled: (PermissionRequest) -> Unit,
) : FeedPreviewWebChromeClient(onPermissionRequest, onPermissionRequestCanceled) {
    override fun onProgressChanged(
        view: WebView?,
        newProgress: Int,
    ) {
        setProgress(newProgress)
    }

    override fun onConsoleMessage(msg: ConsoleMessage?): Boolean {
        msg?.let { appendLog(logs, "console[${it.messageLevel()}] ${it.message()} @${it.sourceId()}:${it.lineNumber()}") }
        // Returning true tells WebView the message was handled, so it is not also written to the
        // default console log.
        return true
    }
}
