/*
 * Loads one desired feed URL lazily: the load waits until the view has a nonzero size, and a URL
 * already loaded is not loaded again. pauseMedia swaps in a blank page and resumeMedia clears the
 * loaded marker so the desired URL loads again, while destroyWebView is final and makes every
 * later load return early. While ownsGesture is set, touch handling keeps ancestors from
 * intercepting and reports the start and end of each touch through the callbacks.
 */
package com.zalvinia.nexus

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView

class FeedPreviewWebView(context: Context) : WebView(context) {
    /**
     * When true, touches are reported to the callbacks and the children's requests to change
     * parent interception are ignored.
     */
    var ownsGesture: Boolean = false
    var onRendererPagingTouchStarted: (() -> Unit)? = null
    var onRendererPagingTouchFinished: ((Boolean) -> Unit)? = null
    var onRendererPageSwitch: ((FeedRendererPageSwitchDirection) -> Unit)? = null
    private var desiredUrl: String? = null
    private var loadedUrl: String? = null
    private var mediaPaused = false
    private var destroyed = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (ownsGesture) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    onRendererPagingTouchStarted?.invoke()
                    // This goes to the parent directly, so the override below does not block it;
                    // that override only swallows requests from this view's own children.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> onRendererPagingTouchFinished?.invoke(false)
            }
        }
        // Events always reach WebView as well, so the page content still receives the touch.
        return super.onTouchEvent(event)
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (ownsGesture) return
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    fun setFeedUrl(url: String) {
        if (url == desiredUrl) return
        desiredUrl = url
        tag = url
        // Clearing this lets loadDesired load the new URL; while paused it waits for resumeMedia.
        loadedUrl = null
        // An unmeasured view has zero size; onSizeChanged starts the load once it gets one.
        if (width > 0 && height > 0) {
            loadDesired()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (w > 0 && h > 0) {
            loadDesired()
        }
    }

    fun pauseMedia() {
        if (mediaPaused || destroyed) return
        mediaPaused = true
        stopLoading()
        // Replacing the page with a blank one halts any playing media.
        loadUrl("about:blank")
    }

    fun resumeMedia() {
        if (!mediaPaused || destroyed) return
        mediaPaused = false
        // The page was replaced by about:blank, so the desired URL has to load again.
        loadedUrl = null
        if (width > 0 && height > 0) {
            loadDesired()
        }
    }

    fun destroyWebView() {
        if (destroyed) return
        destroyed = true
        // The view loads a blank page, leaves its parent and is then destroyed, in that order.
        stopLoading()
        loadUrl("about:blank")
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }

    private fun loadDesired() {
        if (mediaPaused || destroyed) return
        val url = desiredUrl ?: return
        // Example: setFeedUrl("a") before layout only stores it; the first nonzero onSizeChanged
        // loads it, and later resizes stop here.
        if (url == loadedUrl) return
        loadedUrl = url
        loadUrl(url)
    }
}
