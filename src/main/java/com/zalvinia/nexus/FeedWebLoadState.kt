package com.zalvinia.nexus

/**
 * Load state of feed web content; a value is one of three.
 */
internal enum class FeedWebLoadState {
    Loading,
    Content,
    Error
}
