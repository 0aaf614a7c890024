/*
 * Names the three states of a feed web load: loading, content, or error.
 */
package com.zalvinia.nexus

enum class FeedWebLoadState {
    Loading,
    Content,
    Error
}
