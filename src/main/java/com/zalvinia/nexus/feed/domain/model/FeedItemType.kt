/*
 * Enumerates the three kinds a FeedItem's itemType can take.
 */
package com.zalvinia.nexus.feed.domain.model

enum class FeedItemType {
    CONTENT,
    AD,
    UNKNOWN,
}
