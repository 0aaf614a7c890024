/*
 * Each variant wraps one string, so equality follows that URL or URI text exactly.
 */
package com.zalvinia.nexus.core.share

/**
 * What is being shared: a link, or an image or video given by its URI.
 */
sealed interface ShareContent {
    data class Link(val url: String) : ShareContent

    data class Image(val uri: String) : ShareContent

    data class Video(val uri: String) : ShareContent
}
