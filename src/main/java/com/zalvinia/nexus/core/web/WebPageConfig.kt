/*
 * Holds the screen's starting URL, optional title and hint, checked on construction.
 */
package com.zalvinia.nexus.core.web

// Configuration for web-page screen.
data class WebPageConfig(
    val url: String,
    val title: String? = null,
    val accessibilitySourceHint: String? = null,
) {
    init {
        require(url.startsWith("http://") || url.startsWith("https://")) {
            "Web page URL must be http(s)"
        }
    }
}
