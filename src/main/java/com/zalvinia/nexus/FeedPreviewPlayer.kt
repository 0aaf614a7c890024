/*
 * Shows a game preview page in a WebView inside Compose and tracks its load as a Loading, Content
 * or Error state that decides which overlay is drawn on top. The WebViewClient callbacks write
 * that state. Effects add a 20-second timeout to Error, put the state back into Loading on
 * lifecycle pause and resume or when autoplay changes, and mute and pause or unmute and resume the
 * page as `playing` flips. Each new state is reported through onLoadStateChanged. On Error,
 * FeedWebErrorOverlay offers a retry that resets the state to Loading, bumps the retry count and
 * reloads.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.web.CatnipWebHost
import kotlinx.coroutines.delay

@Composable
fun GamePreviewWebView(
    url: String,
    poster: String? = null,
    useFeedLoadingChrome: Boolean = false,
    /** false = suppress the loading overlay over the WebView during load. */
    showLoadingOverlay: Boolean = true,
    onLoadStateChanged: (FeedWebLoadState) -> Unit = {},
    onPageSwitch: (FeedRendererPageSwitchDirection) -> Unit = {},
    onPagingTouchStarted: () -> Unit = {},
    onPagingTouchFinished: (Boolean) -> Unit = {},
    ownsGesture: Boolean = false,
    autoPlay: Boolean = true,
    playing: Boolean = autoPlay,
    modifier: Modifier = Modifier,
) {
    // Only the retry count is keyed on url; load state and the WebView reference live as long as
    // the WebView, and update resets the state to Loading when the url changes.
    var loadState by remember { mutableStateOf(FeedWebLoadState.Loading) }
    // Assigned in the AndroidView factory. Every effect that reads it does nothing while it is
    // still null.
    var webRef by remember { mutableStateOf<FeedPreviewWebView?>(null) }
    // Used only as a key of the timeout effect, so each retry restarts the 20-second timer. It
    // returns to 0 whenever the url changes.
    var retryCount by remember(url) { mutableStateOf(0) }
    // Goes to 1 while Loading and to 0 otherwise over 1000 ms. The overlay therefore stays drawn
    // and fades out after the page reaches Content instead of vanishing at once.
    val loadingOverlayAlpha by animateFloatAsState(
        targetValue = if (loadState == FeedWebLoadState.Loading) 1f else 0f,
        animationSpec = tween(1_000, easing = FastOutSlowInEasing),
        label = "feedPreviewLoadingOverlay",
    )

    // Keyed on the state, so the callback fires after composition once per distinct value, not on
    // every recomposition.
    LaunchedEffect(loadState) { onLoadStateChanged(loadState) }

    val webPermissionCallbacks = rememberFeedWebPermissionCallbacks()

    // Any change of key cancels the running timer. For example, if onPageStarted sets Loading and
    // onPageFinished never arrives within 20 s, the state becomes Error. A state other than
    // Loading returns at once without starting a timer.
    LaunchedEffect(url, loadState, retryCount) {
        if (loadState != FeedWebLoadState.Loading) return@LaunchedEffect
        delay(20_000L)
        if (loadState == FeedWebLoadState.Loading) loadState = FeedWebLoadState.Error
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on autoPlay and useFeedLoadingChrome so the observer sees their current values. It is
    // removed and added again whenever they change.
    DisposableEffect(lifecycleOwner, autoPlay, useFeedLoadingChrome) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE,
                Lifecycle.Event.ON_STOP -> {
                    // With feed chrome, going to the background shows the loading overlay again,
                    // and this also restarts the 20-second timeout.
                    if (useFeedLoadingChrome) loadState = FeedWebLoadState.Loading
                    webRef?.pauseMedia()
                }
                // Resume is skipped entirely when autoplay is off, so a backgrounded preview stays
                // paused.
                Lifecycle.Event.ON_RESUME -> if (autoPlay) {
                    if (useFeedLoadingChrome) loadState = FeedWebLoadState.Loading
                    webRef?.resumeMedia()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Pauses media when this composable leaves composition. Destroying the WebView is left to
    // onRelease.
    DisposableEffect(Unit) {
        onDispose { webRef?.pauseMedia() }
    }

    // Show the loading state again whenever autoplay or the WebView instance changes, unless the
    // page has already loaded.
    LaunchedEffect(autoPlay, webRef) {
        if (webRef == null) return@LaunchedEffect
        // A page that already reached Content keeps it, so only unfinished loads show the feed
        // loading chrome again.
        if (useFeedLoadingChrome && loadState != FeedWebLoadState.Content) {
            loadState = FeedWebLoadState.Loading
        }
    }

    // Runs when playing flips or the WebView first appears. Both scripts check each step with &&,
    // so a page without that audio object evaluates to nothing.
    LaunchedEffect(playing, webRef) {
        webRef?.let { webView ->
            if (playing) {
                webView.onResume()
                webView.evaluateJavascript(
                    "window.__catnipAudio&&window.__catnipAudio.unmute&&window.__catnipAudio.unmute()",
                    null,
                )
            } else {
                // onPause runs in the script's result callback, so the mute call reaches the page
                // before the WebView is paused.
                webView.evaluateJavascript(
                    "window.__catnipAudio&&window.__catnipAudio.mute&&window.__catnipAudio.mute()",
                    { webView.onPause() },
                )
            }
        }
    }

    Box(modifier = modifier) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                FeedPreviewWebView(context).also { wv ->
                    webRef = wv
                    // The same three callbacks are set again in update so the latest lambdas are
                    // used after recomposition. ownsGesture is set only here, at creation.
                    wv.onRendererPageSwitch = onPageSwitch
                    wv.onRendererPagingTouchStarted = onPagingTouchStarted
                    wv.onRendererPagingTouchFinished = onPagingTouchFinished
                    wv.ownsGesture = ownsGesture
                    wv.configureFeedWebView()
                    wv.webChromeClient = FeedPreviewWebChromeClient(
                        onWebPermissionRequest = webPermissionCallbacks.onPermissionRequest,
                        onWebPermissionRequestCanceled = webPermissionCallbacks.onPermissionRequestCanceled,
                    )
                    wv.webViewClient = object : WebViewClient() {
                        override fun onPageStarted(
                            view: WebView?,
                            startedUrl: String?,
                            favicon: Bitmap?,
                        ) {
                            // Urls accepted by isFeedBlankUrl are ignored in every callback, so
                            // loading such a url never changes the state.
                            if (startedUrl.isFeedBlankUrl()) return
                            loadState = FeedWebLoadState.Loading
                            // Runs on every page start that is not blank, before the page has
                            // finished loading.
                            view?.let { CatnipWebHost.injectFallback(it) }
                        }

                        override fun onPageFinished(view: WebView?, finishedUrl: String?) {
                            if (finishedUrl.isFeedBlankUrl()) return
                            view?.evaluateJavascript(FEED_VIEWPORT_FIX_JS, null)
                            // An Error already set by a main-frame failure is kept, so a page that
                            // finishes after failing still shows the error overlay.
                            if (loadState != FeedWebLoadState.Error) loadState = FeedWebLoadState.Content
                        }

                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?,
                        ) {
                            if (request?.url?.toString().isFeedBlankUrl()) return
                            // Failures of subresources such as images are ignored. A missing
                            // request is treated as the main frame.
                            if (request == null || request.isForMainFrame) {
                                loadState = FeedWebLoadState.Error
                            }
                        }

                        override fun onReceivedHttpError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            errorResponse: WebResourceResponse?,
                        ) {
                            errorResponse?.statusCode?.let { code ->
                                if (request?.url?.toString().isFeedBlankUrl()) return
                                // Only main-frame statuses of 400 or higher count. For example,
                                // 404 sets Error, while 304 leaves the state as it is.
                                if ((request == null || request.isForMainFrame) && code >= 400) {
                                    loadState = FeedWebLoadState.Error
                                }
                            }
                        }
                    }
                    // Starts the first load. Later url changes are handled in update.
                    wv.setFeedUrl(url)
                }
            },
            update = { webView ->
                webView.onRendererPageSwitch = onPageSwitch
                webView.onRendererPagingTouchStarted = onPagingTouchStarted
                webView.onRendererPagingTouchFinished = onPagingTouchFinished
                if (webView.tag != url) {
                    // A tag that differs from url means a new url, so the overlay and the timeout
                    // start over from Loading.
                    loadState = FeedWebLoadState.Loading
                    webView?.setFeedUrl(url) ?: webView?.loadFeedUrl(url)
                }
            },
            onRelease = { webView -> webView.destroyWebView() },
        )

        // Stays true while the fade-out is still visible. For example, after Content the alpha
        // falls from 1 toward 0 over one second, and the overlay is removed once it drops below
        // 0.01. It is never true on Error, so the error overlay is drawn alone.
        val showLoadingUi = loadingOverlayAlpha > 0.01f && loadState != FeedWebLoadState.Error
        // With feed chrome and autoplay off, the loading overlay stays fully visible.
        val forceLoadingChrome = useFeedLoadingChrome && !autoPlay
        // showLoadingOverlay set to false hides both loading styles, even while forceLoadingChrome
        // holds.
        if (
            showLoadingOverlay &&
            (loadState == FeedWebLoadState.Loading || showLoadingUi || forceLoadingChrome)
        ) {
            if (useFeedLoadingChrome) {
                // Uses full opacity when forced and otherwise follows the fade.
                FeedPreviewLoadingOverlay(
                    coverUrl = poster,
                    modifier = Modifier
                        .matchParentSize()
                        .alpha(if (forceLoadingChrome) 1f else loadingOverlayAlpha),
                )
            } else {
                // Default style: a base background with the poster, if one is given, and a small
                // white spinner in the top-end corner.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .alpha(loadingOverlayAlpha)
                        .background(AppColors.backgroundBase2),
                    contentAlignment = Alignment.Center,
                ) {
                    poster?.let { FeedPreviewPlaceholder(posterUrl = it) }
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(14.dp)
                            .size(18.dp),
                        color = AppColors.white,
                        strokeWidth = 2.dp,
                    )
                }
            }
        }

        // Drawn last, so it sits above the WebView.
        if (loadState == FeedWebLoadState.Error) {
            FeedWebErrorOverlay(
                poster = poster,
                onRetry = {
                    loadState = FeedWebLoadState.Loading
                    retryCount++
                    webRef?.reload()
                },
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}

/**
 * Covers the preview after a failed load: the poster, if present, under a dark scrim, then a
 * localized message and a pill-shaped retry button that calls onRetry.
 */
@Composable
fun FeedWebErrorOverlay(
    poster: String?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used to resolve the localized strings through AppStrings.
    val context = LocalContext.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        poster?.let { FeedPreviewPlaceholder(posterUrl = it) }
        // A 45% black scrim that keeps the white text readable over any poster.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.45f)),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = AppStrings.Feed.failedToLoad.get(context),
                color = AppColors.white,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Clip comes before background and clickable, so both the fill and the touch ripple
            // follow the rounded shape. A 50 percent corner gives fully round ends. Padding comes
            // after clickable, so the padded area can be tapped too.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(AppColors.white)
                    .clickable(onClick = onRetry)
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = AppStrings.Feed.retry.get(context),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
