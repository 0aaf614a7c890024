/*
 * Shows a web page inside the app for a given target, and picks which URL a feed item previews.
 * Page state (the WebView, title, load progress and back-history flag) lives in remembered state
 * keyed on the target. The WebView's callbacks write that state, and the Compose tree reads it to
 * draw the nav bar title, the progress strip and the back behaviour. Both system back and the nav
 * bar arrow step back through WebView history first, and call onBack only when the last finished
 * page reported no history. The overflow menu acts on target.url, not on the page currently shown.
 */
package com.zalvinia.nexus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Returns htmlUrl when it has visible characters; null, empty or whitespace-only values give null,
 * so callers can treat the item as having no preview.
 */
fun preferredFeedPreviewUrl(item: FeedHomeItemUi): String? {
    return when {
        !item.htmlUrl.isNullOrBlank() -> item.htmlUrl
        else -> null
    }
}

@Composable
fun WebPageScreen(
    target: WebPageTarget,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Each piece of state is keyed on target, so a new target starts with no WebView reference,
    // its own title, zero progress and no history; showMenu is not keyed and keeps its value
    // across targets.
    val webView = remember(target) { mutableStateOf<WebView?>(null) }
    val title = remember(target) { mutableStateOf(target.title) }
    val progress = remember(target) { mutableStateOf(0f) }
    val canGoBack = remember(target) { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }

    // Walk back through the page history before leaving the screen.
    BackHandler {
        // canGoBack is refreshed only in onPageFinished, so it reflects history as of the last
        // completed load.
        if (canGoBack.value) {
            webView.value?.goBack()
        } else {
            onBack()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Falls back to an empty string when neither the page nor the target supplied a title.
            CatnipNavBar(
                title = title.value ?: "",
                onBack = {
                    if (canGoBack.value) {
                        // Same rule as the BackHandler, so the on-screen arrow and the system back
                        // act alike.
                        webView.value?.goBack()
                    } else {
                        onBack()
                    }
                },
                height = 44.dp,
                trailing = {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .clickable { showMenu.value = true },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "⋯",
                            color = AppColors.textPrimary,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        // Anchored inside the 32dp circle so it drops from the trailing button;
                        // every item closes the menu after acting.
                        DropdownMenu(
                            expanded = showMenu.value,
                            onDismissRequest = { showMenu.value = false },
                            shape = RoundedCornerShape(14.dp),
                            containerColor = AppColors.white,
                        ) {
                            // Puts target.url on the system clipboard as plain text labelled as a
                            // page link.
                            DropdownMenuItem(
                                text = { Text("Copy link") },
                                onClick = {
                                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboard.setPrimaryClip(ClipData.newPlainText("Page link", target.url))
                                    showMenu.value = false
                                },
                            )
                            // Passes target.url to the platform URI handler, which chooses the app
                            // that opens it.
                            DropdownMenuItem(
                                text = { Text("Open in Chrome") },
                                onClick = {
                                    uriHandler.openUri(target.url)
                                    showMenu.value = false
                                },
                            )
                            // Wraps the URL in a plain-text SEND intent and shows the system
                            // chooser, so the user picks where to share.
                            DropdownMenuItem(
                                text = { Text("Share") },
                                onClick = {
                                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_TEXT, target.url)
                                    }
                                    context.startActivity(Intent.createChooser(shareIntent, "Share link"))
                                    showMenu.value = false
                                },
                            )
                        }
                    }
                },
            )

            // The fixed 2dp strip keeps its height even when the bar is hidden, so the WebView
            // below does not shift when loading ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
            ) {
                // The bar is drawn only while loading; at 100% progress equals 1f and the bar
                // disappears. For example, 45% reported progress fills 0.45 of the width.
                if (progress.value < 1f) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.value.coerceIn(0f, 1f))
                            .height(2.dp)
                            .background(AppColors.brandPrimary),
                    )
                }
            }

            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        // Stores this instance so the back handlers can call goBack on it.
                        webView.value = this
                        // JavaScript and DOM storage are enabled so script-driven pages and their
                        // local storage work.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // Compatibility mode lets the WebView load some insecure subresources on a
                        // secure page instead of blocking all of them.
                        settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                        // Appends an app marker to the default user agent so servers can recognise
                        // requests from this app.
                        settings.userAgentString = settings.userAgentString + " CatnipsApp/1.0.6-internal"
                        webChromeClient = object : WebChromeClient() {
                            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                                // A blank or missing page title falls back to the target's own
                                // title, which may itself be null.
                                title.value = pageTitle?.takeIf { it.isNotBlank() } ?: target.title
                            }

                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                // The WebView reports progress from 0 to 100; dividing by 100 maps
                                // it to the 0 to 1 fraction the progress strip uses.
                                progress.value = newProgress / 100f
                            }
                        }
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                // Recomputed after each finished load; a null view counts as
                                // having no history.
                                canGoBack.value = view?.canGoBack() ?: false
                            }
                        }
                        // The load starts once, when the factory creates the view; later
                        // recompositions do not reload the page.
                        loadUrl(target.url)
                    }
                },
            )
        }
    }
}
