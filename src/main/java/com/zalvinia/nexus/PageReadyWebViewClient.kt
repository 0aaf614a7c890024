/*
 * Runs a viewport script on each finished page, then flags readiness.
 */
package com.zalvinia.nexus

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class PageReadyWebViewClient(private val pageReady: MutableState<Boolean>) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        view?.evaluateJavascript(FEED_VIEWPORT_FIX_JS, null)
        // Set right after queuing the script, so readiness does not wait for the script's result.
        pageReady.value = true
    }
}
