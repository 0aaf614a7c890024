/*
 * Immutable screen state whose handlers each return an updated copy, with the title and URL seeded
 * from the config.
 */
package com.zalvinia.nexus.core.web

// Pure view-state model for web-page screen.
data class WebPageState(
    val config: WebPageConfig,
    val pageTitle: String? = config.title,
    val progress: Float = 0f,
    val isProgressVisible: Boolean = true,
    val canGoBackInWebView: Boolean = false,
    val currentUrl: String = config.url,
) {
    fun onProgressChanged(value: Float): WebPageState {
        // After clamping, full progress counts as done: 1.0 or 1.5 give progress 0 and a hidden
        // bar, while 0.4 stays visible.
        val normalized = value.coerceIn(0f, 1f)
        return copy(
            progress = if (normalized >= 1f) 0f else normalized,
            isProgressVisible = normalized < 1f,
        )
    }

    /**
     * An existing title, including the config's, is kept, and a blank web title is ignored.
     */
    fun onPageFinished(webTitle: String?): WebPageState = copy(
        pageTitle = pageTitle ?: webTitle?.takeIf { it.isNotBlank() },
    )

    fun onUrlChanged(url: String, canGoBack: Boolean): WebPageState = copy(
        currentUrl = url,
        canGoBackInWebView = canGoBack,
    )
}
