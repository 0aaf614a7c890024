/*
 * Pairs one loaded list of feed items with its pagination state.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedItemPage(
    val list: List<FeedItem>,
    val pagination: FeedPagination,
)
