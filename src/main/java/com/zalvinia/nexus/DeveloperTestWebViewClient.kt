/*
 * Tracks a developer test page: each load event updates a short state label through a callback and
 * appends a line to a shared log list. On start, the host fallback is injected into the WebView
 * held by this client. On finish, the viewport script runs and a delayed probe logs page metrics.
 * Errors change the label only for the main frame.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.zalvinia.nexus.web.CatnipWebHost

internal class DeveloperTestWebViewClient(
    private val webView: WebView,
    private val setStateLabel: (String) -> Unit,
    private val logs: SnapshotStateList<String>,
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        setStateLabel("loading")
        CatnipWebHost.injectFallback(webView)
        appendLog(logs, "started $url")
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        // A null view skips both the viewport script and the delayed probe.
        view?.evaluateJavascript(FEED_VIEWPORT_FIX_JS, null)
        setStateLabel("finished")
        appendLog(logs, "finished $url")
        // The probe runs 1500 ms after the finish event, so it reports whatever the page has
        // rendered by then.
        view?.postDelayed({ probePage(view, logs) }, 1500)
    }

    /**
     * The script returns page metrics as a JSON string, or a string starting with probe-err if
     * anything throws. A missing body gives bodyH -1 and a missing root gives none.
     * evaluateJavascript passes the result back JSON-encoded, so it is logged as a quoted string.
     */
    private fun probePage(
        view: WebView,
        logs: SnapshotStateList<String>,
    ) = view.evaluateJavascript(
        """(function(){try{
                                        var b=document.body, r=document.getElementById('root')||document.querySelector('#app,canvas,main');
                                        return JSON.stringify({
                                          title:document.title,
                                          url:location.href,
                                          bodyH:b?b.scrollHeight:-1,
                                          bodyText:(b?b.innerText:'').trim().length,
                                          root:r?(r.tagName+':'+r.clientWidth+'x'+r.clientHeight):'none',
                                          innerH:window.innerHeight,
                                          children:b?b.children.length:0
                                        });
                                    }catch(e){return 'probe-err '+e}})()""",
    ) { s -> appendLog(logs, "PROBE $s") }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // A missing request is treated as the main frame.
        val main = request?.isForMainFrame != false
        appendLog(logs,
            "ERR${(if (main) "(main)" else "")} " +
                "${error?.errorCode} ${error?.description} ${request?.url}",
        )
        // Subresource failures are only logged and leave the label unchanged.
        if (main) setStateLabel("error")
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        appendLog(logs, "HTTP ${errorResponse?.statusCode} ${request?.url}")
        // A null request also counts as the main frame, so a 404 on the page itself sets the label
        // to httpError 404.
        if (request == null || request.isForMainFrame) {
            setStateLabel("httpError ${errorResponse?.statusCode}")
        }
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?,
    ) {
        appendLog(logs, "SSL ${error?.primaryError} ${error?.url}")
        // Cancelling the handler refuses the certificate, so the load stops instead of going on
        // past the SSL error.
        handler?.cancel()
        setStateLabel("sslError")
    }
}
