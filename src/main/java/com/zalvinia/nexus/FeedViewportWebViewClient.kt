package com.zalvinia.nexus

import android.webkit.WebView
import android.webkit.WebViewClient

/** Runs the feed viewport fix script each time a page has finished loading. */
private class FeedViewportWebViewClient : WebViewClient() {
    /**
     * Runs after every finished load, including reloads and navigations, so the script is applied
     * again each time.
     */
    override fun onPageFinished(view: WebView?, finishedUrl: String?) {
        view?.evaluateJavascript(FEED_VIEWPORT_FIX_JS, null)
    }
}
