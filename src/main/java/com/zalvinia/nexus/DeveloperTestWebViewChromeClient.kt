package com.zalvinia.nexus

import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Chrome client for the developer test page that mirrors load progress and console output into
 * Compose state.
 */
private class DeveloperTestWebViewChromeClient(
    private val progress: MutableState<Int>,
    private val logs: SnapshotStateList<String>,
    onPermissionRequest: (PermissionRequest) -> Unit,
    onPermissionRequestCanceled: (PermissionRequest) -> Unit,
) : FeedPreviewWebChromeClient(onPermissionRequest, onPermissionRequestCanceled) {
    override fun onProgressChanged(
        view: WebView?,
        newProgress: Int,
    ) {
        progress.setProgress(newProgress)
    }

    /**
     * Returning true marks the message as handled, so it is only logged here.
     */
    override fun onConsoleMessage(msg: ConsoleMessage?): Boolean {
        // A null message is skipped; otherwise level, text, source and line go into one log entry.
        msg?.let { logs.appendLog("console[${it.messageLevel()}] ${it.message()} @${it.sourceId()}:${it.lineNumber()}") }
        return true
    }
}
