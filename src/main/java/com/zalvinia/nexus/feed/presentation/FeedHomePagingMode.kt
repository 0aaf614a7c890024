/*
 * Declares the two paging modes the home feed can use.
 */
package com.zalvinia.nexus.feed.presentation

enum class FeedHomePagingMode {
    SNAPSHOT,
    RUNTIME,
}
