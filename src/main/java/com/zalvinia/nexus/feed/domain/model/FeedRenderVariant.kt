/*
 * Fixed set of ways a feed item can be rendered, including UNKNOWN.
 */
package com.zalvinia.nexus.feed.domain.model

enum class FeedRenderVariant {
    PINNED,
    RECOMMENDED,
    QUALIFIED,
    UNKNOWN
}
